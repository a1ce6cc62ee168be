/*
 * Callback for the soft keyboard opening or closing, with its measured height.
 */
package com.renriro.composer.keyboard;

interface KeyboardListener {
    void onKeyboardChanged(boolean shown, int height);
}

package com.renriro.composer.panel;

/**
 * A panel that can be shown or hidden in place of the soft keyboard.
 */
public interface PanelToggle {
    void toggle();
}

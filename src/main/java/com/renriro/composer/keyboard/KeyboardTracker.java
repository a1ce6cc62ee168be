/*
 * Detects the soft keyboard on each global layout by measuring how much of the window's root view
 * lies below the visible display frame. When the open state or the orientation differs from the
 * last pass, it records the new state and stores the portrait height in the "keyboard"
 * preferences. It then notifies its listener. getSavedHeight gives that stored height back to the
 * panel. The layout listener stays on the root view until stopListening is called.
 */
package com.renriro.composer.keyboard;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.renriro.composer.R;

class KeyboardTracker implements ViewTreeObserver.OnGlobalLayoutListener, KeyboardListener {

    private final InputMethodManager inputMethodManager;
    private final SharedPreferences preferences;
    private final WindowManager windowManager;
    private final OrientationProvider orientation;
    private final Window window;
    private KeyboardListener listener;
    /**
     * State from the last layout pass; lastOrientation starts at 0, which matches neither portrait
     * (1) nor landscape (2), so the first pass always reports.
     */
    boolean keyboardOpen;
    int lastOrientation;

    KeyboardTracker(Activity activity, OrientationProvider orientation) {
        this(activity.getWindow(), (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE), (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE), activity.getSharedPreferences("keyboard", Context.MODE_PRIVATE), orientation);
    }

    KeyboardTracker(Window window, WindowManager windowManager, InputMethodManager inputMethodManager, SharedPreferences preferences, OrientationProvider orientation) {
        this.window = window;
        this.windowManager = windowManager;
        this.inputMethodManager = inputMethodManager;
        this.preferences = preferences;
        this.orientation = orientation;
        // Registering here starts layout callbacks at once, before setListener; changes seen then
        // are still stored but not forwarded.
        window.getDecorView().getRootView().getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    void hideKeyboard(View view) {
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * In portrait, returns the last stored height, or the resource default until
     * one is stored. Landscape always uses its fixed dimension.
     */
    int getSavedHeight(int orientation) {
        Resources resources = window.getContext().getResources();

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            int defaultHeight = resources.getDimensionPixelSize(R.dimen.intercom_composer_keyboard_portrait_height);
            return preferences.getInt("keyboard_height_portrait", defaultHeight);
        } else {
            return resources.getDimensionPixelSize(R.dimen.intercom_composer_keyboard_landscape_height);
        }
    }

    /**
     * Keyboard height is the root height minus the visible frame's bottom: root 1920 and bottom
     * 1080 give 840, and on API 18 and up a 120 navigation bar leaves 720. Zero or less counts as
     * closed.
     */
    private int measureKeyboardHeight() {
        View decorView = window.getDecorView();
        Rect visibleFrame = new Rect();
        decorView.getWindowVisibleDisplayFrame(visibleFrame);
        int screenOnlyHeight = decorView.getRootView().getHeight();
        int keyboardHeightWithNav = screenOnlyHeight - visibleFrame.bottom;
        return Build.VERSION.SDK_INT >= 18 ? keyboardHeightWithNav - getNavigationBarHeight() : keyboardHeightWithNav;
    }

    boolean isKeyboardOpen() {
        // Measures again on every call; nothing is cached.
        return measureKeyboardHeight() > 0;
    }

    void stopListening() {
        if (window != null) {
            ViewTreeObserver viewTreeObserver = window.getDecorView().getRootView().getViewTreeObserver();
            // API 16 renamed the remove method; older versions only have the deprecated name.
            if (Build.VERSION.SDK_INT >= 16) {
                viewTreeObserver.removeOnGlobalLayoutListener(this);
            } else {
                viewTreeObserver.removeGlobalOnLayoutListener(this);
            }
        }
    }

    @TargetApi(value = 18)
    private int getNavigationBarHeight() {
        DisplayMetrics screen = new DisplayMetrics();
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(screen);
        int usableHeight = screen.heightPixels;

        // Real metrics include the navigation bar
        display.getRealMetrics(screen);
        int totalHeight = screen.heightPixels;

        // When usable and real heights match, the bar height is 0; for example 2040 real and 1920
        // usable give 120.
        if (totalHeight > usableHeight)
            return totalHeight - usableHeight;
        return 0;
    }

    void setListener(KeyboardListener listener) {
        this.listener = listener;
    }

    @Override
    public void onGlobalLayout() {
        int keyboardHeight = measureKeyboardHeight();

        boolean isKeyboardOpen = keyboardHeight > 0;
        int orientation = this.orientation.getOrientation();
        // A rotation reports even while the keyboard stays open, so the new orientation's height
        // reaches the listener.
        if (isKeyboardOpen != keyboardOpen || orientation != this.lastOrientation) {
            keyboardOpen = isKeyboardOpen;
            this.lastOrientation = orientation;

            // The tracker's own handler runs first to store the height; then the listener gets the
            // same values.
            onKeyboardChanged(isKeyboardOpen, keyboardHeight);
            if (listener != null) {
                listener.onKeyboardChanged(isKeyboardOpen, keyboardHeight);
            }
        }
    }

    @Override
    public void onKeyboardChanged(boolean keyboardOpen, int keyboardHeight) {
        // Only heights seen while open in portrait are stored; landscape always uses its fixed
        // dimension, and apply writes without blocking.
        if (keyboardOpen && orientation.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            preferences.edit().putInt("keyboard_height_portrait", keyboardHeight).apply();
        }
    }
}

/*
 * Keeps a panel view sized like the soft keyboard, so the panel can take the keyboard's place
 * under a text field. It registers itself with a KeyboardTracker, which reports each keyboard
 * change. A panel counts as shown when its layout height is not zero. showPanel sizes it to the
 * saved keyboard height and pans the window, hiding the keyboard if it is open. hidePanel sets the
 * height to 0 and resizes. dispose removes the tracker's layout listener.
 */
package com.renriro.composer.keyboard;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class KeyboardPanel implements KeyboardListener {

    private final View editText;
    private final View panelView;
    private final Window window;
    private final OrientationProvider orientation;
    private final KeyboardTracker tracker;

    public KeyboardPanel(Activity activity, OrientationProvider orientation, View editText, View panelView) {
        this(new KeyboardTracker(activity, orientation), orientation, activity.getWindow(), editText, panelView);
    }

    /**
     * A null panel or text view throws IllegalArgumentException before the window is touched; the
     * window then starts in resize mode with the keyboard hidden.
     */
    KeyboardPanel(KeyboardTracker tracker, OrientationProvider orientation, Window window, View editText, View panelView) {
        if (panelView == null)
            throw new IllegalArgumentException("behindKeyboardView can not be null!");
        if (editText == null)
            throw new IllegalArgumentException("editText can not be null!");

        this.editText = editText;
        this.panelView = panelView;
        this.window = window;
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        this.orientation = orientation;
        this.tracker = tracker;
        // From here on the tracker forwards each keyboard change to onKeyboardChanged.
        tracker.setListener(this);
    }

    @Override
    public void onKeyboardChanged(boolean keyboardOpen, int keyboardHeight) {
        // With the keyboard up, the window resizes and a shown panel collapses to 0. With it down,
        // the window pans while the panel is shown, and resizes otherwise.
        if (keyboardOpen) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            if (isPanelShown()) {
                panelView.getLayoutParams().height = 0;
                panelView.requestLayout();
            }
        } else if (isPanelShown()) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        } else {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    /**
     * Shown state lives only in the layout height, so any other code that sets that height changes
     * what counts as shown.
     */
    private boolean isPanelShown() {
        return panelView.getLayoutParams().height != 0;
    }

    public void showPanel() {
        int currentOrientation = orientation.getOrientation();
        // With the keyboard open, the panel is sized and the window set to pan before the keyboard
        // is hidden, so the layout does not resize in between.
        if (tracker.isKeyboardOpen()) {
            panelView.getLayoutParams().height = tracker.getSavedHeight(currentOrientation);
            panelView.requestLayout();
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            if (tracker.isKeyboardOpen()) {
                tracker.hideKeyboard(editText);
            }
        } else if (!isPanelShown()) {
            panelView.getLayoutParams().height = tracker.getSavedHeight(currentOrientation);
            panelView.requestLayout();
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

    }

    /**
     * Returns true only when a shown panel was collapsed, and false when it was already hidden.
     */
    public boolean hidePanel() {
        if (isPanelShown()) {
            panelView.getLayoutParams().height = 0;
            panelView.requestLayout();
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return true;
        } else {
            return false;
        }
    }

    public void dispose() {
        tracker.stopListening();
    }
}

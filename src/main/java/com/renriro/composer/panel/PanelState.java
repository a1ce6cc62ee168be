/*
 * Holds a height and an optional panel toggle; togglePanel does nothing while no toggle is set.
 */
package com.renriro.composer.panel;

public class PanelState {

    private int height;
    private PanelToggle panel;

    public int getHeight() {
        return height;
    }

    public void togglePanel() {
        if (panel != null) {
            panel.toggle();
        }
    }
}

/*
 * Forwards every click on its view to PanelState.togglePanel, which toggles only when a panel is
 * attached.
 */
package com.renriro.composer.panel;

import android.view.View;

public class PanelClickListener implements View.OnClickListener {

    private PanelState state;

    public PanelClickListener(PanelState state) {
        this.state = state;
    }

    @Override
    public void onClick(View view) {
        state.togglePanel();
    }
}

// Stand-in for MPAndroidChart's ComponentBase (com.github.mikephil.charting.components; the library is
// served only from JitPack): a part of a chart that can be switched off.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}

/*
 * Each call reads the orientation from the context's resources again, so the value follows
 * rotations.
 */
package com.renriro.composer.keyboard;

import android.content.Context;

/**
 * Returns the current configuration orientation.
 */
public class OrientationProvider {

    private final Context context;

    public OrientationProvider(Context context) {
        this.context = context;
    }

    public int getOrientation() {
        return context.getResources().getConfiguration().orientation;
    }

}

package com.valravik.android.lifecycle;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

import com.valravik.android.PyzeCore;
import com.valravik.android.utils.PyzeLog;

public class ComponentMemoryListener implements ComponentCallbacks2 {

    @Override
    public void onTrimMemory(int level) {
        // Only the UI-hidden trim level is treated as the app moving to the background; every
        // other trim level is ignored.
        if(level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            // As per documentation: Release any UI objects that currently hold memory.
            // The user interface has moved to the background.
            PyzeLog.debug("App went to background. memory level : " + level);

            // Checking if the state is already background or not
            if (PyzeCore.isInBackground) {
                // The "b" state is sent only while PyzeCore already flags the app as in
                // background.
                PyzeCore.trackState("b");
            }

        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
    }
}

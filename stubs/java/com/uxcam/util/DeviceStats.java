// Stand-in for the UXCam session-recording SDK's DeviceStats (com.uxcam.util), which no registry serves: how
// many sessions this device has recorded, kept in SharedPreferences.
package com.uxcam.util;

import android.content.Context;
import android.content.SharedPreferences;

public class DeviceStats {

    private static final String SESSIONS_RECORDED = "sessions_recorded";

    private final SharedPreferences preferences;

    public DeviceStats(Context context) {
        preferences = context.getSharedPreferences("UXCamDeviceStats", Context.MODE_PRIVATE);
    }

    public int getSessionsRecordedCount() {
        return preferences.getInt(SESSIONS_RECORDED, 0);
    }

    public void addSessionRecorded() {
        preferences.edit().putInt(SESSIONS_RECORDED, getSessionsRecordedCount() + 1).apply();
    }
}

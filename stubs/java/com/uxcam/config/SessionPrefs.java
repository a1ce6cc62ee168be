// Stand-in for the UXCam session-recording SDK's SessionPrefs (com.uxcam.config), which no registry serves:
// what verification tells the SDK about this device, kept in SharedPreferences.
package com.uxcam.config;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionPrefs {

    private final SharedPreferences preferences;

    public SessionPrefs(Context context) {
        preferences = context.getSharedPreferences("UXCamPreferences", Context.MODE_PRIVATE);
    }

    public void setVerified(boolean verified) {
        preferences.edit().putBoolean("verified", verified).apply();
    }

    public void setAppDeviceId(String appDeviceId) {
        preferences.edit().putString("app_device_id", appDeviceId).apply();
    }

    public void setUserId(String userId) {
        preferences.edit().putString("user_id", userId).apply();
    }

    public String getUserId() {
        return preferences.getString("user_id", null);
    }
}

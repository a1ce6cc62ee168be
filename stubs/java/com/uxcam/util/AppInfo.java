// Stand-in for the UXCam session-recording SDK's AppInfo (com.uxcam.util), which no registry serves.
package com.uxcam.util;

import android.content.Context;
import android.content.pm.PackageManager;

public final class AppInfo {

    private AppInfo() {
    }

    /** The app's package name. */
    public static String getBuildIdentifier(Context context) {
        return context.getPackageName();
    }

    /** The app's version name, or "" when the package manager does not know it. */
    public static String getAppVersion(Context context) {
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return version == null ? "" : version;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}

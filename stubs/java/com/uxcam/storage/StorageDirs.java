// Stand-in for the UXCam session-recording SDK's StorageDirs (com.uxcam.storage), which no registry serves:
// where recordings are kept until they are uploaded.
package com.uxcam.storage;

import com.uxcam.UxCamManager;

import java.io.File;

public final class StorageDirs {

    private StorageDirs() {
    }

    public static String getStoragePath() {
        return new File(UxCamManager.getInstance().getApplicationContext().getFilesDir(), "UXCam").getPath();
    }
}

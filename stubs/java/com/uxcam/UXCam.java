// Stand-in for the UXCam session-recording SDK's UXCam (com.uxcam), which no registry serves: starts a
// session by verifying the app key with UXCam's server (com.uxcam.verification.VerificationHandler).
package com.uxcam;

import android.content.Context;

import com.uxcam.verification.VerificationHandler;

public class UXCam {

    public static void startWithKey(String appKey) {
        UxCamManager manager = UxCamManager.getInstance();
        if (manager.startVerification()) {
            Context context = manager.getApplicationContext();
            new VerificationHandler(context).verifyAppKey(appKey);
        }
    }
}

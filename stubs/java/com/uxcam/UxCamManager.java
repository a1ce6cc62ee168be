// Stand-in for the UXCam session-recording SDK's UxCamManager (com.uxcam), which no registry serves: the
// state of the app-key verification, its listeners, and the application context the SDK works in.
package com.uxcam;

import android.content.Context;

import com.uxcam.listener.VerificationListener;
import com.uxcam.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class UxCamManager {

    static final int STATE_NONE = 0;
    static final int STATE_VERIFYING = 1;
    /** Set when a verification answer is to be ignored. */
    static final int STATE_IGNORE = 2;
    static final int STATE_FINISHED = 3;
    static final int STATE_FAILED = 4;

    private static UxCamManager instance;

    private final List<VerificationListener> verificationListeners = new ArrayList<>();
    private volatile int verificationState = STATE_NONE;

    private UxCamManager() {
    }

    public static synchronized UxCamManager getInstance() {
        if (instance == null) {
            instance = new UxCamManager();
        }
        return instance;
    }

    /** The application context: startWithKey is given none, so it is the running Application. */
    public synchronized Context getApplicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No application to record", e);
        }
    }

    /** False while a verification is already running. */
    synchronized boolean startVerification() {
        if (verificationState == STATE_VERIFYING) {
            return false;
        }
        verificationState = STATE_VERIFYING;
        return true;
    }

    public void onVerificationFinished() {
        if (verificationState == STATE_VERIFYING) {
            verificationState = STATE_FINISHED;
        }
    }

    public void onVerificationFailed() {
        verificationState = STATE_FAILED;
    }

    public int getVerificationState() {
        return verificationState;
    }

    public Iterable<VerificationListener> getVerificationListeners() {
        return verificationListeners;
    }

    /** Called when an upload ends, whether or not it went through. */
    public static void onUploadFinished() {
        Logger.log("UxCamManager", "upload finished");
    }
}

// Stand-in for the UXCam session-recording SDK's VerificationListener (com.uxcam.listener), which no registry serves.
package com.uxcam.listener;

public interface VerificationListener {

    void onVerificationFailed(String errorMessage);
}

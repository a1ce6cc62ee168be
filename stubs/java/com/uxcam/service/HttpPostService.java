// Stand-in for the UXCam session-recording SDK's HttpPostService (com.uxcam.service), which no registry
// serves: the recordings that are being uploaded right now.
package com.uxcam.service;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public final class HttpPostService {

    private static final Set<String> UPLOADING = new HashSet<>();

    private HttpPostService() {
    }

    public static synchronized void markUploading(File file) {
        UPLOADING.add(file.getAbsolutePath());
    }

    public static synchronized void unmarkUploading(File file) {
        UPLOADING.remove(file.getAbsolutePath());
    }
}

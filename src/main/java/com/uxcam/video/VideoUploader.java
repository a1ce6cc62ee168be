package com.uxcam.video;

import android.content.Context;

import com.uxcam.config.Config;

import java.io.File;

/**
 * Uploads the first matching recording found by VideoFileFinder.
 */
public class VideoUploader extends VideoFileFinder {

    private static String tag = VideoFileFinder.class.getSimpleName();

    public VideoUploader(Context context) {
        super(context);
    }

    /**
     * Uploads the found file to the server when video upload is enabled.
     */
    @Override
    public final void onFileFound(File file) {
        // When video is disabled the found file is left in place and nothing is uploaded.
        if (Config.videoEnabled) {
            AmazonUploader amazonUploader = new AmazonUploader();
            amazonUploader.upload(context, file);
        }
    }
}

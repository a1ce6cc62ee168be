/*
 * Looks in the storage path for a file ending in screen.mp4 or camera.mp4 and passes the first
 * match to onFileFound. The base onFileFound does nothing, so subclasses such as VideoUploader
 * supply the action. Every error during the search is swallowed, and when nothing matches the hook
 * is not called.
 */
package com.uxcam.video;

import android.content.Context;

import com.uxcam.config.SessionPrefs;
import com.uxcam.storage.StorageDirs;

import java.io.File;
import java.io.FilenameFilter;

/**
 * find MP4 file in the storage. If a file is found it is passed to onFileFound.
 *
 */
public class VideoFileFinder {

    private static String tag = VideoUploader.class.getSimpleName();

    /**
     * The context.
     */
    protected Context context;


    public VideoFileFinder(Context context) {
        this.context = context;
    }

    /**
     * On file found.
     *
     * @param file the file
     */
    public void onFileFound(File file) {
    }

    /**
     * process video file according to file type.
     *
     * @param videoType "screen" or "camera"
     */
    public final void processVideoType(String videoType) {
        // Any exception, including one from onFileFound, is caught and ignored.
        try {
            // Any videoType other than "screen" or "camera" keeps this empty array, so nothing is
            // found.
            File[] files = new File[0];
            if (videoType.equals("screen")) {
                String storageDir = StorageDirs.getStoragePath();
                File storage_dir = new File(storageDir);
                final String fileName = "screen.mp4";
                FilenameFilter filenameFilter = new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        // The suffix test also matches prefixed names, for example
                        // "abc_screen.mp4".
                        return name.endsWith(fileName);
                    }
                };
                // listFiles returns null when the path is not a readable directory; the null check
                // below handles that.
                files = storage_dir.listFiles(filenameFilter);
            } else if (videoType.equals("camera")) {
                String storageDir = StorageDirs.getStoragePath();
                File storage_dir = new File(storageDir);
                final String fileName = "camera.mp4";
                FilenameFilter filenameFilter = new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        return name.endsWith(fileName);
                    }
                };
                files = storage_dir.listFiles(filenameFilter);
            }


            File mediaFile = null;
            if (null != files && files.length > 0) {
                // Only one file is passed per call, and listFiles gives no ordering guarantee for
                // which one.
                mediaFile = files[0];
            }

            if (null != mediaFile) {
                SessionPrefs sessionPrefs = new SessionPrefs(context);
                sessionPrefs.getUserId();

                // The hook runs on the calling thread.
                onFileFound(mediaFile);
            }
        } catch (Exception e) {
        }
    }
}

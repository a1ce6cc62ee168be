package com.global;

/**
 * Start-up state shared between SplashScreen and ShortCut.
 */
public class AppUtil {
    /**
     * Set by SplashScreen once the business session for its user id has been loaded; ShortCut then
     * skips loading it again, and clears it.
     */
    public static boolean ready;
}

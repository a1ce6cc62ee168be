package com.global;

/**
 * Start-up state shared between SplashScreen and ShortCut.
 */
public class AppUtil {
    /** Set by SplashScreen once the business session for its user id has been loaded. */
    public static boolean ready;
    /** Read by ShortCut: when true it skips loading the business session, then clears it. */
    public static boolean bizSessionLoaded;
}

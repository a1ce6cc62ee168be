// Stand-in for the UXCam session-recording SDK's Config (com.uxcam.config), which no registry serves: the
// session settings from the verification answer (SessionStarter fills them), among them the signed S3
// form fields that recordings are uploaded with.
package com.uxcam.config;

public final class Config {

    public static boolean videoEnabled;
    public static boolean uploadOnWifi;
    public static boolean uploadOnMobile;

    public static String acl;
    public static String successActionStatus;
    public static String policy;
    public static String amzAlgorithm;
    public static String amzCredential;
    public static String amzDate;
    public static String amzExpires;
    public static String amzSignature;
    public static String uploadUrl;

    private Config() {
    }
}

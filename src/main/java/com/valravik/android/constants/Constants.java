package com.valravik.android.constants;

public class Constants {

    /**
     * The type of the session ("s") payloads.
     */
    public static final String SESSION_PAYLOAD_TYPE = "session";

    /**
     * Time on one screen above this many seconds is recorded as CAPPED_SCREEN_TIME_SECONDS.
     */
    public static final double MAX_SCREEN_TIME_SECONDS = 3600;
    public static final double CAPPED_SCREEN_TIME_SECONDS = 3600;

    /**
     * A screen flow reads "$$name~~seconds" per screen, the same form as the event flow.
     */
    public static final String SCREEN_FLOW_SEPARATOR = "$$";
    public static final String SCREEN_TIME_SEPARATOR = "~~";

    public enum PyzeInAppMessageType {
        PyzeInAppTypeRead,
        PyzeInAppTypeUnread,
        PyzeInAppTypeAll
    }

    /**
     * Sent to the server by ordinal.
     */
    public enum DeeplinkStatus {
        PyzeDeepLinkCallSuccessfull,
        PyzeDeepLinkCallFailed
    }
}

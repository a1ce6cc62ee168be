// Stand-in for the UXCam session-recording SDK's MediaType (com.uxcam.http, the SDK's own small HTTP client),
// which no registry serves: a Content-Type value.
package com.uxcam.http;

public final class MediaType {

    private final String value;

    private MediaType(String value) {
        this.value = value;
    }

    /** The media type of a Content-Type value such as "video/mp4", or null for null or a value without a "/". */
    public static MediaType parse(String value) {
        if (value == null || value.indexOf('/') <= 0) {
            return null;
        }
        return new MediaType(value.trim());
    }

    @Override
    public String toString() {
        return value;
    }
}

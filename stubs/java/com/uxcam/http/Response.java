// Stand-in for the UXCam session-recording SDK's Response (com.uxcam.http, the SDK's own small HTTP client),
// which no registry serves.
package com.uxcam.http;

public final class Response {

    private final int code;
    private final String message;
    private final ResponseBody body;

    Response(int code, String message, ResponseBody body) {
        this.code = code;
        this.message = message;
        this.body = body;
    }

    /** True for a 2xx status. */
    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }

    public int code() {
        return code;
    }

    public String message() {
        return message;
    }

    public ResponseBody body() {
        return body;
    }
}

// Stand-in for the UXCam session-recording SDK's ResponseBody (com.uxcam.http, the SDK's own small HTTP
// client), which no registry serves. The body is read in full before the response is handed on.
package com.uxcam.http;

import java.nio.charset.StandardCharsets;

public final class ResponseBody {

    private final byte[] bytes;

    ResponseBody(byte[] bytes) {
        this.bytes = bytes;
    }

    public String string() {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /** Nothing stays open: the body was read when the response arrived. */
    public void close() {
    }
}

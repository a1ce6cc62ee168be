// Stand-in for the UXCam session-recording SDK's RequestBody (com.uxcam.http, the SDK's own small HTTP client),
// which no registry serves: what a POST sends.
package com.uxcam.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class RequestBody {

    /** The Content-Type of the body, or null when it has none. */
    public abstract MediaType contentType();

    public abstract void writeTo(OutputStream out) throws IOException;

    public static RequestBody create(final MediaType contentType, final File file) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return contentType;
            }

            @Override
            public void writeTo(OutputStream out) throws IOException {
                InputStream in = new FileInputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
            }
        };
    }
}

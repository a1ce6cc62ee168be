// Stand-in for the UXCam session-recording SDK's FormBody (com.uxcam.http, the SDK's own small HTTP client),
// which no registry serves: an application/x-www-form-urlencoded body.
package com.uxcam.http;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;

public final class FormBody extends RequestBody {

    private static final MediaType CONTENT_TYPE = MediaType.parse("application/x-www-form-urlencoded");

    private final String encoded;

    private FormBody(String encoded) {
        this.encoded = encoded;
    }

    @Override
    public MediaType contentType() {
        return CONTENT_TYPE;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        out.write(encoded.getBytes("UTF-8"));
    }

    public static final class Builder {
        private final StringBuilder encoded = new StringBuilder();

        public Builder add(String name, String value) {
            try {
                if (encoded.length() > 0) {
                    encoded.append('&');
                }
                encoded.append(URLEncoder.encode(name, "UTF-8")).append('=')
                        .append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new AssertionError(e);
            }
            return this;
        }

        public FormBody build() {
            return new FormBody(encoded.toString());
        }
    }
}

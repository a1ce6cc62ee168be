// Stand-in for the UXCam session-recording SDK's HttpRequest (com.uxcam.http, the SDK's own small HTTP
// client), which no registry serves: a URL and, for a POST, its body.
package com.uxcam.http;

public final class HttpRequest {

    final String url;
    final RequestBody body;

    private HttpRequest(Builder builder) {
        url = builder.url;
        body = builder.body;
    }

    public static final class Builder {
        private String url;
        private RequestBody body;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder post(RequestBody body) {
            this.body = body;
            return this;
        }

        public HttpRequest build() {
            if (url == null) {
                throw new IllegalStateException("url == null");
            }
            return new HttpRequest(this);
        }
    }
}

// Stand-in for the UXCam session-recording SDK's MultipartBody (com.uxcam.http, the SDK's own small HTTP
// client), which no registry serves: a multipart body of form fields and files.
package com.uxcam.http;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class MultipartBody extends RequestBody {

    public static final MediaType FORM = MediaType.parse("multipart/form-data");

    private final MediaType contentType;
    private final String boundary;
    private final List<Part> parts;

    private MultipartBody(MediaType type, String boundary, List<Part> parts) {
        this.contentType = MediaType.parse(type + "; boundary=" + boundary);
        this.boundary = boundary;
        this.parts = parts;
    }

    @Override
    public MediaType contentType() {
        return contentType;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        for (Part part : parts) {
            out.write(("--" + boundary + "\r\n").getBytes("UTF-8"));
            String disposition = "Content-Disposition: form-data; name=\"" + part.name + "\"";
            if (part.fileName != null) {
                disposition += "; filename=\"" + part.fileName + "\"";
            }
            out.write((disposition + "\r\n").getBytes("UTF-8"));
            if (part.body.contentType() != null) {
                out.write(("Content-Type: " + part.body.contentType() + "\r\n").getBytes("UTF-8"));
            }
            out.write("\r\n".getBytes("UTF-8"));
            part.body.writeTo(out);
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
    }

    private static final class Part {
        final String name;
        final String fileName;
        final RequestBody body;

        Part(String name, String fileName, RequestBody body) {
            this.name = name;
            this.fileName = fileName;
            this.body = body;
        }
    }

    public static final class Builder {
        private final String boundary = UUID.randomUUID().toString();
        private final List<Part> parts = new ArrayList<>();
        private MediaType type = FORM;

        public Builder setType(MediaType type) {
            this.type = type;
            return this;
        }

        /** A text field; a null value is sent empty. */
        public Builder addFormDataPart(String name, final String value) {
            parts.add(new Part(name, null, new RequestBody() {
                @Override
                public MediaType contentType() {
                    return null;
                }

                @Override
                public void writeTo(OutputStream out) throws IOException {
                    out.write((value == null ? "" : value).getBytes("UTF-8"));
                }
            }));
            return this;
        }

        public Builder addFilePart(String name, String fileName, RequestBody body) {
            parts.add(new Part(name, fileName, body));
            return this;
        }

        public MultipartBody build() {
            return new MultipartBody(type, boundary, parts);
        }
    }
}

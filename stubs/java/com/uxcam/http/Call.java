// Stand-in for the UXCam session-recording SDK's Call (com.uxcam.http, the SDK's own small HTTP client),
// which no registry serves: one request, made with HttpURLConnection on a worker thread.
package com.uxcam.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;

public final class Call {

    private final HttpRequest request;
    private final Executor executor;

    Call(HttpRequest request, Executor executor) {
        this.request = request;
        this.executor = executor;
    }

    public void enqueue(final Callback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Response response;
                try {
                    response = execute();
                } catch (IOException e) {
                    callback.onFailure(e);
                    return;
                }
                try {
                    callback.onResponse(response);
                } catch (IOException e) {
                    callback.onFailure(e);
                }
            }
        });
    }

    private Response execute() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
        try {
            connection.setConnectTimeout(HttpClient.TIMEOUT_MILLIS);
            connection.setReadTimeout(HttpClient.TIMEOUT_MILLIS);
            if (request.body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                if (request.body.contentType() != null) {
                    connection.setRequestProperty("Content-Type", request.body.contentType().toString());
                }
                OutputStream out = connection.getOutputStream();
                try {
                    request.body.writeTo(out);
                } finally {
                    out.close();
                }
            }
            int code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                try {
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        bytes.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
            }
            return new Response(code, connection.getResponseMessage(), new ResponseBody(bytes.toByteArray()));
        } finally {
            connection.disconnect();
        }
    }
}

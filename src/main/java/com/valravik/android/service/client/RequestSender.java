package com.valravik.android.service.client;

import android.content.Context;

import com.valravik.android.service.PyzeException;
import com.valravik.android.service.PyzeResponse;
import com.valravik.android.service.ServiceUrls;
import com.valravik.android.utils.PyzeLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Posts one JSON payload to the endpoint of its tag and returns the server's answer. It blocks,
 * so it runs on a worker thread.
 */
public class RequestSender {

    private static final int TIMEOUT_MS = 15000;

    private final String tag;
    private final JSONObject payload;
    private final Context context;
    private final boolean sync;

    public RequestSender(String tag, JSONObject payload, Context context, boolean sync) {
        this.tag = tag;
        this.payload = payload;
        this.context = context;
        this.sync = sync;
    }

    /**
     * Any status the server answers comes back as a response; only a failure to reach it or to
     * read the answer throws.
     */
    public PyzeResponse send() throws PyzeException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(ServiceUrls.getPostUrl(context, tag)).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setRequestProperty("Accept-Charset", "UTF-8");
            connection.setDoOutput(true);

            OutputStream out = connection.getOutputStream();
            out.write(payload.toString().getBytes("UTF-8"));
            out.close();

            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String body = in == null ? "" : readAll(in);
            PyzeLog.debug((sync ? "Resent " : "Sent ") + tag + ", status code: " + status);
            return new PyzeResponse(status, body);
        } catch (IOException e) {
            throw new PyzeException(3000, "Could not send " + tag + ": " + e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, read);
        }
        in.close();
        return bytes.toString("UTF-8");
    }
}

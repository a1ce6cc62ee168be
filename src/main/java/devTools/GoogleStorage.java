/*
 * Uploads a file or bitmap to a storage bucket over HTTP and reports back through a
 * ProgressListener. Each upload call starts a thread that reads the bytes, refreshes the access
 * token and stores it as a preference, builds the upload URL and headers, and then streams the
 * bytes while posting progress. The reply is parsed into the shared response field and a code is
 * sent through ResponseHandler, so every listener call arrives on the Looper thread that created
 * the instance: 56 for progress, 55 for success and 0 for a failed request.
 */
package devTools;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import app.device.DeviceInfo;

import com.global.PaptapApplication;
import com.paptap.pt318311.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleStorage {


    /**
     * Holds GoogleStorage through a weak reference, so a pending message does not keep the
     * instance reachable; each message forwards its what code together with the shared response
     * field.
     */
    private static class ResponseHandler extends Handler {
        private final WeakReference<GoogleStorage> transformerWeakReference;

        public ResponseHandler(GoogleStorage transformer) {
            transformerWeakReference = new WeakReference<GoogleStorage>(transformer);
        }

        @Override
        public void handleMessage(Message msg) {
            GoogleStorage input = transformerWeakReference.get();

            // For code 0 the response passed on is whatever an earlier upload left there, or null
            // if none succeeded.
            if (input != null)
                input.listener.onResult(msg.what, input.response);
        }
    }

    /**
     * Each constant's toString gives the MIME type sent as the Content-Type header of an upload.
     */
    public enum contentType {

        json("application/json"),
        xml("application/xml"),
        zip("application/zip"),
        pdf("application/pdf"),
        sql("application/sql"),
        doc("application/msword"),
        docx("application/vnd.openxmlformats-officedocument.wordprocessingml.document"),
        xls("application/vnd.ms-excel"),
        xlsx("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"),
        mpeg("audio/mpeg"),
        vorbis("audio/vorbis"),
        multipartForm("multipart/form-data"),
        css("text/css"),
        html("text/html"),
        csv("text/csv"),
        txt("text/plain"),

        png("image/png"),
        jpg("image/jpeg"),
        gif("image/gif");

        private String stringValue;

        contentType(String toString) {
            stringValue = toString;
        }

        @Override
        public String toString() {
            return stringValue;
        }

    }

    /**
     * toString yields the value used for the predefinedAcl query parameter; the constant none
     * carries "private".
     */
    public enum googleACL {

        authenticatedRead("authenticatedRead"),
        none("private"),
        projectPrivate("projectPrivate"),
        publicRead("publicRead"),
        publicReadWrite("publicReadWrite"),
        bucketOwnerFullControl("bucketOwnerFullControl"),
        bucketOwnerRead("bucketOwnerRead");

        private String stringValue;

        googleACL(String toString) {
            stringValue = toString;
        }

        @Override
        public String toString() {
            return stringValue;
        }

    }

    public interface ProgressListener {
        void onResult(int code, JSONObject result);
    }

    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * constructs GoogleStorage; that thread must have a Looper, and all listener calls run on it.
     */
    private final ResponseHandler handler = new ResponseHandler(this);
    /**
     * bucketName is the fallback when upload gets a null bucket; uploadUrl is read from resources
     * when the instance is built.
     */
    private String bucketName = "sample-bucket",
            projectId = "YOUR_PROJECT_ID",
            uploadUrl = PaptapApplication.getAppContext().getString(R.string.storage_upload_url);

    private ProgressListener listener;

    /**
     * Written by the upload thread just before the success message is sent, and read by
     * ResponseHandler on the handler's thread; uploads on one instance share it.
     */
    JSONObject response;

    public GoogleStorage(ProgressListener listener) {
        this.listener = listener;
    }

    /**
     * Shorter overloads fill in a null bitmap and an empty serverUrl.
     */
    public void upload(final String bucket, final String name, final contentType type, final Uri uri) {
        upload(bucket, name, type, uri, null);
    }

    public void upload(final String bucket, final String name, final contentType type, final Uri uri, Bitmap bitmap) {
        upload(bucket, name, type, uri, bitmap, "");

    }

    public void upload(final String bucket, final String name, final contentType type, final Uri uri, final Bitmap bitmap, final String serverUrl) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                byte[] fileBytes;

                // A bitmap, when given, wins over the uri, which is then not read; it is sent as
                // PNG bytes.
                if (bitmap != null)
                    fileBytes = toPngBytes(bitmap);

                else
                    fileBytes = readUri(uri);

                // The token refresh must finish before the Authorization header is built, because
                // the header reads the stored token; if the refresh fails, the previously stored
                // token is used.
                refreshAccessToken();

                String uploadUrl = buildUploadUrl(bucket, name);
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", type.toString());
                // A uri that can't be opened yields an empty array, so the upload is then sent
                // with length 0.
                headers.put("Content-Length", String.valueOf(fileBytes.length));
                headers.put("Authorization", String.format("Bearer %s", AppUtil.getPreference("googleAccessToken")));

                String result = sendRequest(uploadUrl, "POST", headers, "", fileBytes);

                // sendRequest appends "-1" on an IOException; only a reply exactly equal to it is
                // reported as code 0.
                if (result.equals("-1"))
                    handler.sendEmptyMessage(0);
                else {
                    try {
                        response = new JSONObject(result);
                        // serverUrl is added to the parsed reply before code 55 is sent, so the
                        // listener can read it back from the result.
                        response.put("serverUrl", serverUrl);
                        handler.sendEmptyMessage(55);
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }



            }
        }).start();
    }

    /**
     * A null bucket falls back to bucketName; a name of fonts/a b.ttf goes into the query as
     * fonts%2Fa%20b.ttf.
     */
    private String buildUploadUrl(String bucket, String name) {
        if (bucket == null)
            bucket = bucketName;

        // The object name is URL encoded, and every upload is made publicly
        // readable.
        return String.format("%s%s/o?uploadType=media&key=%s&name=%s&predefinedAcl=%s",
                uploadUrl, bucket, AppUtil.getPreference("apiKey"), Uri.encode(name), googleACL.publicRead);
    }

    /**
     * Exchanges the stored refresh token for an access token and saves it under googleAccessToken;
     * each failure is only printed, leaving any old stored token in place.
     */
    private void refreshAccessToken() {

        try {
            JSONObject params = new JSONObject();
            params.put("grant_type", "refresh_token");
            // Client id, secret and refresh token are URL-encoded here, before the params go to
            // DeviceInfo.toQueryString.
            params.put("client_id", URLEncoder.encode(AppUtil.getPreference("googleClientId"), "utf-8"));
            params.put("client_secret", URLEncoder.encode(AppUtil.getPreference("googleClientSecret"), "utf-8"));
            params.put("refresh_token", URLEncoder.encode(AppUtil.getPreference("googleRefreshToken"), "utf-8"));

            String body = DeviceInfo.toQueryString(params, true, false);

            String result = sendRequest(PaptapApplication.getAppContext().getString(R.string.storage_token_url), "POST",
                    null, body);

            JSONObject response = null;
            try {
                response = new JSONObject(result);
                String accessToken = response.getString("access_token");
                AppUtil.savePreference("googleAccessToken", (Object) accessToken);

            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }


        } catch (Exception e) {

            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Returns every byte read, an empty array when the source can't be opened, or the bytes read
     * so far if reading stops with an error.
     */
    private byte[] readUri(Uri uri) {

        InputStream inputStream;
        byte[] result = new byte[0];
        try {

            // Anything not a content uri is read as a plain file path; a uri with no scheme is
            // read the same way.
            if (!"content".equals(uri.getScheme())) {
                File file = new File(uri.getPath());
                inputStream = new FileInputStream(file);
            } else
                inputStream = PaptapApplication.getAppContext().getContentResolver().openInputStream(uri);

            // openInputStream can return null, in which case the empty result is kept.
            if (inputStream != null) {
                byte[] buffer = new byte[8192];
                int bytesRead;
                ByteArrayOutputStream output = new ByteArrayOutputStream();

                try {
                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        output.write(buffer, 0, bytesRead);
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                } finally {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
                result = output.toByteArray();
            }
        } catch (FileNotFoundException ex) {
            System.out.println("File Not Found.");
            ThrowableExtension.printStackTrace(ex);
        }

        return result;
    }

    /**
     * These wrappers start the same threaded upload; the outcome arrives through the listener, not
     * a return value.
     */
    public void uploadFile(String bucket, String name, contentType type, Uri uri) {
        upload(bucket, name, type, uri);
    }

    public void uploadBitmap(String bucket, String name, contentType type, Uri uri, Bitmap bitmap) {
        upload(bucket, name, type, uri, bitmap);
    }

    public byte[] getBitmapBytes(Bitmap bitmap) {
        return toPngBytes(bitmap);
    }

    /**
     * PNG is lossless, so the quality argument 100 does not change the output.
     */
    public byte[] toPngBytes(Bitmap bitmap) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        return bos.toByteArray();
    }

    private String sendRequest(String path, String method, HashMap<String, String> headers, String body) {
        return sendRequest(path, method, headers, body, null);
    }

    /**
     * Sends an optional text body and an optional byte payload, then returns the reply lines
     * joined without newlines; null headers send none.
     */
    private String sendRequest(String path, String method, HashMap<String, String> headers, String body, byte[] data) {
        StringBuilder result = new StringBuilder();
        HttpURLConnection urlConnection = null;

        try {

            URL url = new URL(path);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod(method);
            // Output is enabled only when there is something to write; body must not be null, and
            // callers pass "" for none.
            urlConnection.setDoOutput(!body.isEmpty() || data != null);

            if (headers != null) {
                Set<String> headersKeys = headers.keySet();
                for (String headerKey : headersKeys) {
                    String headerValue = headers.get(headerKey);
                    urlConnection.setRequestProperty(headerKey, headerValue);
                }
            }

            if (!body.isEmpty()) {
                OutputStreamWriter out = new OutputStreamWriter(
                        urlConnection.getOutputStream());

                out.write(body);
                out.flush();
                out.close();
            }

            if (data != null) {

                DataOutputStream dos = new DataOutputStream(
                        urlConnection.getOutputStream());

                JSONObject progressInfo = new JSONObject();
                int step = 0;

                // Write byte by byte, reporting progress every 100 bytes
                for (byte b : data) {
                    step++;
                    dos.write(b);

                    // For a 250-byte payload, progress is posted twice, after bytes 100 and 200;
                    // the remaining 50 are flushed after the loop.
                    if (step % 100 == 0) {

                        dos.flush();

                        try {
                            progressInfo.put("step", 100);
                        } catch (JSONException e) {
                            ThrowableExtension.printStackTrace(e);
                        }

                        // Each post sends code 56 to the listener on the handler's thread with the
                        // same JSONObject, holding step 100.
                        final JSONObject info = progressInfo;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onResult(56, info);
                            }
                        });
                    }

                }
                dos.flush();

                dos.close();
            }

            // For an HTTP error status getInputStream throws an IOException, so the reply becomes
            // "-1".
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(urlConnection.getInputStream()));
            String line;

            while ((line = reader.readLine()) != null) {
                result.append(line);
            }
            reader.close();
        } catch (IOException e) {
            result.append("-1");

            ThrowableExtension.printStackTrace(e);
        } finally {
            // disconnect runs after success and failure alike, releasing the connection.
            if (urlConnection != null)
                urlConnection.disconnect();
        }

        return result.toString();

    }
}

/*
 * Provides a generic HTTP helper. As an AsyncTask, it performs a GET or POST described by its
 * arguments and hands the body and request code to an optional ResultListener. Its other methods
 * make blocking GET calls on the caller's thread and return null on failure. sendRequest chooses
 * the method from the argument count, appends a device query string from DeviceInfo unless
 * credentials are given or the POST body already names a device ID, and then reads the body. On
 * IOException the request code becomes 0, so the listener receives a failure together with
 * whatever body was read.
 */
package devTools;

import android.content.Context;
import android.os.AsyncTask;

import app.device.DeviceInfo;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Set;

public class apiClass extends AsyncTask<String, Void, String> {
    private int requestCode;
    private devTools.ResultListener listener;
    private HashMap<String,String> headers = new HashMap<String, String>();
    private Context context;

    public apiClass(int reqCode, devTools.ResultListener listener_, Context ctx) {
        listener = listener_;
        requestCode = reqCode;
        context = ctx;
    }

    /**
     * Leaves the listener null and the request code 0, so running this instance as a task performs
     * the request but deliverResult skips the callback.
     */
    public apiClass(Context ctx) {
        context = ctx;
    }

    @Override
    protected String doInBackground(String... params) {
        return sendRequest(params);
    }

    @Override
    protected void onPostExecute(String result) {
        deliverResult(result);
    }

    /**
     *
     * @param params [Full URL string to call, query string input, POST data string, programId, programKey]
     * @return the response body read so far
     */
    protected String sendRequest(String... params) {
        StringBuilder buffer = new StringBuilder();
        String line;
        //isPost = true if params array has more than 2 elements,
        // if so, the third parameter is post data
        boolean isPost = false;
        boolean fetchDevInfo = false;
        //postData = third param if isPost == true
        String postData = "";

        // Two arguments produce a GET, and three produce a POST of params[2]. More than three also
        // read programId and programKey headers from params[3] and params[4], so five are needed.
        if(params.length > 2 ) {
            isPost = true;
            postData = params[2];
            if(params.length > 3) {
                fetchDevInfo = true;
            }
        }
        try{
            // At least two arguments are required, since params[1] feeds the query string.
            String queryString = DeviceInfo.buildQueryString(params[1], context);
            String fullUrl = params[0];

            if(!fetchDevInfo && !postData.contains("deviceID")){
                fullUrl = String.format("%s&%s", params[0], queryString);
            }

            //open connection
            HttpURLConnection conn = (HttpURLConnection) new URL(fullUrl).openConnection();

            // Set header properties
            Set<String> keySet = headers.keySet();
            for (String key : keySet) {
                conn.setRequestProperty(key, headers.get(key));
            }

            //POST
            if(isPost) {
                // The method must be set before getOutputStream connects.
                conn.setRequestMethod("POST");
                conn.setRequestProperty("User-Agent", "Mozilla/5.0");
                conn.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
                // Only credentialed calls send JSON content headers. Other POSTs use the
                // connection's default content type.
                if (fetchDevInfo) {
                    conn.setRequestProperty("programId", params[3]);
                    conn.setRequestProperty("programKey", params[4]);
                    conn.setRequestProperty("ZooZResponseType", "JSon");
                    conn.setRequestProperty("Content-Type", "application/json");
                }
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(postData);
                wr.flush();
                wr.close();
            }

            //read the response
            try (BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                // Lines are concatenated without separators.
                while ((line = in.readLine())!= null) {
                    buffer.append(line);
                }
            }

        }catch(IOException e){
            // marks the request as failed
            requestCode = 0;
            ThrowableExtension.printStackTrace(e);
        }

        // The reader is closed on every path once it has been opened.
        return buffer.toString();
    }

    protected void deliverResult (String result) {
        // The listener is null when the task was built with the Context-only constructor.
        if (listener != null) {
            listener.onResult(requestCode, result);
        }
    }

    /**
     * Runs synchronously on the calling thread, so on Android it must not be called from the main
     * thread. Any exception yields null.
     */
    public String fetchUrl(String fullUrl) {
        try {
            URL obj = new URL(fullUrl);
            URLConnection conn = obj.openConnection();
            return AppUtils.readStreamAsString(conn.getInputStream());
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            return null;
        }
    }

    public String callApi(String page, String action) {
        return callApiWithFilter(page, action, "");
    }

    public String callApiWithFilter(String page, String action, String filter) {
        // Here the query string is built with null arguments rather than the stored context.
        String queryString = DeviceInfo.buildQueryString(null, null);
        // An empty filter becomes "1=1", so the URL always has a condition segment. For example,
        // callApi("items", "list") gives "<paptapUrl>/api/items.php?action=list&1=1&<query>".
        String cond = filter.equals("") ? "1=1" : filter;

        // The base URL comes from the "paptapUrl" preference read through the stored context, so
        // the context must not be null.
        String fullUrl = String.format("%s/api/%s.php?action=%s&%s&%s", AppUtils.getPreference("paptapUrl", context),
                                       page,
                                       action,
                                       cond,
                                       queryString);
        try {
            URL obj = new URL(fullUrl);
            URLConnection conn = obj.openConnection();
            // Blocks the caller until the whole body is read. Any failure, including a bad URL,
            // returns null.
            return AppUtils.readStreamAsString(conn.getInputStream());
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            return null;
        }
    }

    /**
     * The name most screens implement; the same callback as devTools.ResultListener.
     */
    public interface ResultListener extends devTools.ResultListener {
    }

    /**
     * The name DocumentManager implements; the same callback as devTools.ResultListener.
     */
    public interface ApiListener extends devTools.ResultListener {
    }
}

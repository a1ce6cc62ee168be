/*
 * Runs Zooz-related HTTP calls on a background thread and returns the response body on the main
 * thread. The request code chosen at construction selects the call in runRequest: either a GET of
 * the merchant record from the API base URL, or a JSON POST of a payment body to the app base URL.
 * The body, or null on any failure, reaches the ResultListener together with the same request
 * code. The nested ZoozPostExecute instead posts one payment method through the Zooz library and
 * routes the outcome to success or error callbacks.
 */
package devTools;

import android.os.AsyncTask;

import com.biz.dataManagement.BizDataManager.AppSettings;
import com.zooz.api.external.requests.AbstractPaymentMethod;
import com.zooz.api.internal.exceptions.ZoozException;
import com.zooz.common.client.ecomm.beans.responses.ZoozResponseObject;
import com.zooz.common.client.ecomm.beans.server.response.ZoozServerResponse;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class ZoozAsync extends AsyncTask<String, Void, String> {
    private devTools.ResultListener callback;
    private int requestCode;
    /**
     * Both base URLs are read from string resources through the application context each time a
     * task is constructed.
     */
    private final String appUrl = com.global.PaptapApplication.getAppContext().getString(com.paptap.pt318311.R.string.zooz_app_url);
    private final String apiUrl = com.global.PaptapApplication.getAppContext().getString(com.paptap.pt318311.R.string.zooz_api_url);
    private final String partnerName = "YOUR_PARTNER_NAME";
    private final String partnerPassword = "YOUR_PARTNER_PASSWORD";

    public ZoozAsync(devTools.ResultListener listener, int reqCode){
        callback = listener;
        requestCode = reqCode;
    }

    @Override
    protected String doInBackground(String... params) {
        return runRequest(params);
    }

    @Override
    protected void onPostExecute(String result) {
        deliverResult(result);
    }

    protected String runRequest(String... params){
        String result;
        // Any other request code skips the network entirely and delivers null to the listener.
        switch(requestCode){
            // merchant lookup
            case 629:
                result = fetchMerchant("");
                break;
            // payment requests, params[0] is the POST body
            case 630:
            case 631:
            case 632:
                // For these codes, execute must receive at least one argument, because params[0]
                // is read here, outside sendPayment's try block.
                result = sendPayment(params[0]);
                break;
            default:
                result = null;
        }
        return result;
    }

    public String fetchMerchant(String... params) {
        try {
            String url = String.format("%s/partners/merchants/%s", apiUrl, AppSettings.getMerchantId());

            URL obj = new URL(url);
            HttpURLConnection con = (HttpURLConnection) obj.openConnection();
            con.setRequestMethod("GET");
            con.setRequestProperty("Partner-Name", partnerName);
            con.setRequestProperty("Partner-Password", partnerPassword);
            con.setRequestProperty("ZooZResponseType", "JSon");
            con.setRequestProperty("Content-Type", "application/json");

            // HttpURLConnection throws an IOException here for error statuses, so an HTTP error
            // also ends in the null return below.
            BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
            String line = "";
            StringBuilder response = new StringBuilder();

            // Lines are joined without separators, so line breaks in the body are dropped.
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
            reader.close();
            return String.valueOf(response);
        } catch (Exception e) {
            // Failures return null in place of a body, so the listener can tell an error from a
            // response.
            return null;
        }
    }

    public String sendPayment(String... args) {
        try {
            String postData = args[0];

            // appUrl is joined directly to the path, so it must end with a slash for the URL to be
            // well formed.
            URL obj = new URL(appUrl + "mobile/ZooZPaymentAPI");
            HttpURLConnection con = (HttpURLConnection) obj.openConnection();
            //add reuqest header
            con.setRequestMethod("POST");
            con.setRequestProperty("User-Agent", "Mozilla/5.0");
            con.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
            con.setRequestProperty("programId", AppSettings.getProgramId());
            con.setRequestProperty("programKey", AppSettings.getProgramKey());
            con.setRequestProperty("ZooZResponseType", "JSon");
            con.setRequestProperty("Content-Type", "application/json");

            // Send post request
            con.setDoOutput(true);
            // setDoOutput must be true before the output stream is requested. The writer uses the
            // platform default charset.
            OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
            wr.write(postData);
            wr.flush();
            wr.close();

            // Reading the input stream completes the exchange and blocks until the server
            // responds.
            BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
            String line = "";
            StringBuilder apiResponse = new StringBuilder();

            while ((line = reader.readLine()) != null) {
                apiResponse.append(line);
            }
            reader.close();
            return String.valueOf(apiResponse);
        } catch (Exception e) {
            return null;
        }
    }

    protected void deliverResult(String result){
        // This runs on the main thread through onPostExecute. Unlike apiClass, there is no null
        // check, so a listener must be supplied.
        callback.onResult(requestCode, result);
    }

    public interface ZoozAsyncCallback {
        void onSuccess(ZoozServerResponse<? extends ZoozResponseObject> response);

        void onError(String errorMsg);
    }

    /**
     * Must be executed with at least one payment method. Only the first one is posted.
     */
    public static class ZoozPostExecute extends AsyncTask<AbstractPaymentMethod, Void, ZoozServerResponse<? extends ZoozResponseObject>> {
        private ZoozAsyncCallback listener;
        /**
         * Set on the background thread when the post throws, and read afterwards in handleResponse
         * on the main thread.
         */
        private ZoozException error;

        public ZoozPostExecute(ZoozAsyncCallback listener) {
            this.listener = listener;
        }

        @Override
        protected ZoozServerResponse<? extends ZoozResponseObject> doInBackground(AbstractPaymentMethod[] methods) {
            return submitPaymentMethod(methods);
        }

        @Override
        protected void onPostExecute(ZoozServerResponse<? extends ZoozResponseObject> response) {
            handleResponse(response);
        }

        protected ZoozServerResponse<? extends ZoozResponseObject> submitPaymentMethod(AbstractPaymentMethod[] methods) {
            AbstractPaymentMethod method = methods[0];
            ZoozServerResponse<? extends ZoozResponseObject> response = null;
            try {
                response = method.postToZooz();
            } catch (ZoozException e) {
                error = e;
            }
            return response;
        }

        protected void handleResponse(ZoozServerResponse<? extends ZoozResponseObject>  response){
            // The error is checked first because the response stays null when postToZooz threw.
            if (error != null) {
                listener.onError(error.getErrorDescription());
            } else if (response.getResponseStatus() == 0) {
                listener.onSuccess(response);
            } else {
                listener.onError(response.getResponseObject().getErrorDescription());
            }
        }
    }
}

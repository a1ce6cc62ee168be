/*
 * Posts a single payment method through the Zooz library in the background and reports the outcome
 * through one PaymentResultListener callback on the main thread. On success it passes the stored
 * request code, an empty message and the response object cast to AddPaymentMethodResponse. On
 * failure it passes request code 0, an error description and null.
 */
package devTools;

import android.os.AsyncTask;

import com.zooz.api.external.requests.AbstractPaymentMethod;
import com.zooz.api.internal.exceptions.ZoozException;
import com.zooz.common.client.ecomm.beans.responses.AddPaymentMethodResponse;
import com.zooz.common.client.ecomm.beans.responses.ZoozResponseObject;
import com.zooz.common.client.ecomm.beans.server.response.ZoozServerResponse;

public class ZoozPostExecute extends AsyncTask<AbstractPaymentMethod, Void, ZoozServerResponse<? extends ZoozResponseObject>> {
    private PaymentResultListener listener;
    private int requestCode;
    /**
     * A non-null value selects the error path in handleResponse, where the response is null.
     */
    private ZoozException error = null;

    public ZoozPostExecute(int reqCode, PaymentResultListener listener_) {
        listener = listener_;
        requestCode = reqCode;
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
        // An empty array throws here. Any elements after the first are ignored.
        AbstractPaymentMethod method = methods[0];
        ZoozServerResponse<? extends ZoozResponseObject> response = null;
        try {
            response = method.postToZooz();
        } catch (ZoozException e){
            error = e;
        }
        return response;
    }

    protected void handleResponse(ZoozServerResponse<? extends ZoozResponseObject>  response){
        if(error != null){
            // Request code 0 signals failure, so a task built with code 0 cannot be told apart
            // from an error.
            listener.onPaymentResult(0, error.getErrorDescription(), null);
        } else if(response.getResponseStatus() == 0){
            // The cast throws ClassCastException if the server response carries any other object
            // type.
            listener.onPaymentResult(requestCode, "", (AddPaymentMethodResponse) response.getResponseObject());
        } else {
            listener.onPaymentResult(0, response.getResponseObject().getErrorDescription(), null);
        }
    }

    public interface PaymentResultListener {
        void onPaymentResult(int requestCode, String message, AddPaymentMethodResponse response);
    }

    /**
     * The name AdminPlansFragment implements; the same callback as PaymentResultListener.
     */
    public interface ZoozPaymentListener extends PaymentResultListener {
    }
}

// Stand-in for the Zooz payments SDK's AddPaymentMethod (com.zooz.api.external.requests), a proprietary
// jar no registry serves: adds a card to a payment. Declined unless a test has called
// AbstractPaymentMethod.setPaid(true).
package com.zooz.api.external.requests;

import com.zooz.api.external.control.ControllerConfiguration;
import com.zooz.common.client.ecomm.beans.client.beans.ClientPaymentMethodDetails;
import com.zooz.common.client.ecomm.beans.responses.AddPaymentMethodResponse;
import com.zooz.common.client.ecomm.beans.responses.ZoozResponseObject;
import com.zooz.common.client.ecomm.beans.server.response.ZoozServerResponse;

public class AddPaymentMethod extends AbstractPaymentMethod {

    private final String paymentToken;
    private final String email;
    private final Object billingAddress;
    private final ClientPaymentMethodDetails details;
    private final boolean rememberPaymentMethod;
    private final ControllerConfiguration configuration;

    /** The callers pass null for the billing address. */
    public AddPaymentMethod(String paymentToken, String email, Object billingAddress, ClientPaymentMethodDetails details,
                            boolean rememberPaymentMethod, ControllerConfiguration configuration) {
        this.paymentToken = paymentToken;
        this.email = email;
        this.billingAddress = billingAddress;
        this.details = details;
        this.rememberPaymentMethod = rememberPaymentMethod;
        this.configuration = configuration;
    }

    @Override
    public ZoozServerResponse<? extends ZoozResponseObject> postToZooz() {
        if (!isPaid()) {
            return new ZoozServerResponse<>(STATUS_DECLINED, new ZoozResponseObject(DECLINED));
        }
        String number = details.getCardNumber();
        String lastFour = number.length() > 4 ? number.substring(number.length() - 4) : number;
        return new ZoozServerResponse<>(0, new AddPaymentMethodResponse("pm-" + paymentToken, "CreditCard", lastFour));
    }
}

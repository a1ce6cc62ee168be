// Stand-in for the Zooz payments SDK's AbstractPaymentMethod (com.zooz.api.external.requests), a
// proprietary jar no registry serves. This billing stand-in answers unpaid: every payment request is
// declined as a declined card would be, unless a test itself calls setPaid(true).
package com.zooz.api.external.requests;

import com.zooz.api.internal.exceptions.ZoozException;
import com.zooz.common.client.ecomm.beans.responses.ZoozResponseObject;
import com.zooz.common.client.ecomm.beans.server.response.ZoozServerResponse;

public abstract class AbstractPaymentMethod {

    /** The status and text a declined card gets. */
    static final int STATUS_DECLINED = 4;
    static final String DECLINED = "The card was declined.";

    private static volatile boolean paid = false;

    /** For tests only: true makes every later payment request succeed, false declines them again. */
    public static void setPaid(boolean paid) {
        AbstractPaymentMethod.paid = paid;
    }

    static boolean isPaid() {
        return paid;
    }

    public abstract ZoozServerResponse<? extends ZoozResponseObject> postToZooz() throws ZoozException;
}

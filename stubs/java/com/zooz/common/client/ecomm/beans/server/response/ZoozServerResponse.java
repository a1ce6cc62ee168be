// Stand-in for the Zooz payments SDK's ZoozServerResponse (com.zooz.common.client.ecomm.beans.server.response),
// a proprietary jar no registry serves: status 0 is success, any other a failure.
package com.zooz.common.client.ecomm.beans.server.response;

import com.zooz.common.client.ecomm.beans.responses.ZoozResponseObject;

public class ZoozServerResponse<T extends ZoozResponseObject> {

    private final int responseStatus;
    private final T responseObject;

    public ZoozServerResponse(int responseStatus, T responseObject) {
        this.responseStatus = responseStatus;
        this.responseObject = responseObject;
    }

    public int getResponseStatus() {
        return responseStatus;
    }

    public T getResponseObject() {
        return responseObject;
    }
}

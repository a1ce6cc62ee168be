// Stand-in for the Zooz payments SDK's ZoozResponseObject (com.zooz.common.client.ecomm.beans.responses),
// a proprietary jar no registry serves: the body of an answer, with the error text of a failed one.
package com.zooz.common.client.ecomm.beans.responses;

public class ZoozResponseObject {

    private final String errorDescription;

    public ZoozResponseObject(String errorDescription) {
        this.errorDescription = errorDescription;
    }

    public String getErrorDescription() {
        return errorDescription;
    }
}

// Stand-in for the Zooz payments SDK's ZoozException (com.zooz.api.internal.exceptions), a proprietary jar
// no registry serves: a payment request that could not be made.
package com.zooz.api.internal.exceptions;

public class ZoozException extends Exception {

    private final String errorDescription;

    public ZoozException(String errorDescription) {
        super(errorDescription);
        this.errorDescription = errorDescription;
    }

    public String getErrorDescription() {
        return errorDescription;
    }
}

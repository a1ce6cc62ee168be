package com.valravik.android.service;

/**
 * A failure the SDK reports to its caller, with a numeric code: 1001 and 1003 for a missing
 * permission, 2000 for a call made before initialization, 3000 for a request that could not be
 * sent.
 */
public class PyzeException extends Exception {

    private final int code;

    public PyzeException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}

package com.valravik.android.service;

/**
 * The server's answer to one request: the HTTP status and the body text.
 */
public class PyzeResponse {

    private final int statusCode;
    private final String body;

    public PyzeResponse(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getBody() {
        return body;
    }

    /**
     * Any status outside 200-299 counts as an error.
     */
    public boolean hasError() {
        return statusCode < 200 || statusCode > 299;
    }
}

package com.valravik.android.service.client;

import android.content.Context;

import org.json.JSONObject;

/**
 * One payload waiting to be sent, with where it goes and who hears the result.
 */
public class PyzeRequest {

    private final Context context;
    private final String tag;
    private final JSONObject payload;
    private final PyzePost.Callback callback;
    private final PyzePost.OperationType operation;
    private final boolean sync;

    public PyzeRequest(Context context, String tag, JSONObject payload, PyzePost.Callback callback,
                       PyzePost.OperationType operation, boolean sync) {
        this.context = context;
        this.tag = tag;
        this.payload = payload;
        this.callback = callback;
        this.operation = operation;
        this.sync = sync;
    }

    public Context getContext() {
        return context;
    }

    public String getTag() {
        return tag;
    }

    public JSONObject getPayload() {
        return payload;
    }

    public PyzePost.Callback getCallback() {
        return callback;
    }

    public PyzePost.OperationType getOperation() {
        return operation;
    }

    public boolean isSync() {
        return sync;
    }
}

package com.valravik.android.service.client;

import android.content.Context;

import com.valravik.android.service.PyzeResponse;

import org.json.JSONObject;

/**
 * Entry point for sending a payload to the server under a tag. The request runs in the
 * background through SerialTaskExecutor and the callback, if any, gets the response on the main
 * thread (null when the request could not be sent).
 */
public class PyzePost {

    public enum OperationType {
        SAVE(1);

        private final int value;

        OperationType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public interface Callback {
        void onResult(PyzeResponse response);
    }

    /**
     * A Callback whose result arrives in onResponse.
     */
    public static abstract class PostCallback implements Callback {

        public abstract void onResponse(PyzeResponse response);

        @Override
        public void onResult(PyzeResponse response) {
            onResponse(response);
        }
    }

    /**
     * sync is true when the payload is one stored earlier and now sent again.
     */
    public static void post(Context context, String tag, JSONObject payload, Callback callback, boolean sync) {
        PyzeRequest request = new PyzeRequest(context, tag, payload, callback, OperationType.SAVE, sync);
        SerialTaskExecutor.getInstance().submit(request, context);
    }
}

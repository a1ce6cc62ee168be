// Stand-in for the Amazon Maps API v2 CallbackWrapper (com.amazon.geo.mapsv2.pvt), a jar from Amazon's
// developer portal that no registry serves: an engine callback that forwards to an app callback.
package com.amazon.geo.mapsv2.pvt;

public class CallbackWrapper<T> {

    private final T callback;

    public CallbackWrapper(T callback) {
        this.callback = callback;
    }

    public T getCallback() {
        return callback;
    }
}

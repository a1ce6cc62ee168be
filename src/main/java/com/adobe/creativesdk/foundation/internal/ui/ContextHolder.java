/*
 * Keeps one lazily created instance holding an application context; getContext returns null until
 * setContext runs.
 */
package com.adobe.creativesdk.foundation.internal.ui;

import android.content.Context;

public class ContextHolder {
    static ContextHolder instance = null;

    /**
     * Strong reference to the application context.
     */
    private Context appContext = null;

    private ContextHolder() {
    }

    public static ContextHolder getInstance()
    {
        if (instance == null) {
            instance = new ContextHolder();
        }

        return instance;
    }

    public Context getContext() {
        return appContext;
    }

    /**
     * Stores the argument's application context rather than the argument itself; a null argument
     * throws NullPointerException.
     */
    public void setContext(Context context) { appContext = context.getApplicationContext(); }
}

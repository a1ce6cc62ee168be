package com.valravik.android.service;

import android.content.Context;

import com.valravik.android.PyzeCore;
import com.valravik.android.R;

/**
 * Addresses of the SDK's server. The base address is the string resource pyze_server_url, so a
 * build points the SDK at its server there; each endpoint is a path below it.
 */
public class ServiceUrls {

    public static String getBaseUrl(Context context) {
        String base = context.getString(R.string.pyze_server_url);
        return base.endsWith("/") ? base : base + "/";
    }

    /**
     * The endpoint that takes the payloads posted under tag ("i", "t", "s", "e", "n").
     */
    public static String getPostUrl(Context context, String tag) {
        return getBaseUrl(context) + tag;
    }

    public static String getInAppUrl() {
        return getBaseUrl(PyzeCore.getContext()) + "inapp";
    }

    public static String getTagsUrl() {
        return getBaseUrl(PyzeCore.getContext()) + "tags";
    }
}

package com.meldeto;

import android.app.Activity;

import com.biz.dataManagement.ProductInfo;

import java.util.ArrayList;

/**
 * The customer's upcoming meetings: EventRecyclerAdapter's meeting cards, with the caller's
 * listener names.
 */
public class EventAdapter extends EventRecyclerAdapter {

    public interface OnEventClickListener extends EventClickListener {
    }

    public interface OnEventLongClickListener extends EventLongClickListener {
    }

    public EventAdapter(Activity a, ArrayList<ProductInfo> items, int layout, OnEventClickListener listener, OnEventLongClickListener longListener) {
        super(a, items, layout, listener, longListener);
    }
}

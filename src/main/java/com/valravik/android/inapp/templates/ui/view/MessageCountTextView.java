package com.valravik.android.inapp.templates.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.valravik.android.R;

/**
 * Shows which in-app message is on screen, e.g. "Showing 2 of 5".
 */
public class MessageCountTextView extends TextView {

    public MessageCountTextView(Context context) {
        super(context);
    }

    public MessageCountTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageCountTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * current is 1-based.
     */
    public void update(int current, int total) {
        setText(getContext().getString(R.string.showing_) + current
                + getContext().getString(R.string._of_) + total);
    }
}

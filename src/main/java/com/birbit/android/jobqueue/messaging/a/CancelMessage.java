package com.birbit.android.jobqueue.messaging.a;

import com.birbit.android.jobqueue.TagConstraint;
import com.birbit.android.jobqueue.messaging.Type;

// Cancel request message.
public class CancelMessage extends com.birbit.android.jobqueue.messaging.Message {
    private TagConstraint constraint;
    private String[] tags;
    private com.birbit.android.jobqueue.CancelResult.AsyncCancelCallback callback;

    public CancelMessage() {
        super(Type.CANCEL);
    }

    public TagConstraint getConstraint() {
        return constraint;
    }

    public String[] getTags() {
        return tags;
    }

    public com.birbit.android.jobqueue.CancelResult.AsyncCancelCallback getCallback() {
        return callback;
    }

    /**
     * Unlike CommandMessage, onRecycled() here leaves constraint, tags and callback unchanged.
     */
    @Override
    protected void onRecycled() {

    }
}

package com.birbit.android.jobqueue.messaging.a;

import com.birbit.android.jobqueue.TagConstraint;
import com.birbit.android.jobqueue.messaging.Type;

// Cancel request message.
public class c_2 extends com.birbit.android.jobqueue.messaging.Message {
    private TagConstraint d;
    private String[] e;
    private com.birbit.android.jobqueue.CancelResult.AsyncCancelCallback f;

    public c_2() {
        super(Type.CANCEL);
    }

    public TagConstraint c() {
        return d;
    }

    public String[] d() {
        return e;
    }

    public com.birbit.android.jobqueue.CancelResult.AsyncCancelCallback e() {
        return f;
    }

    /**
     * Unlike e_2, onRecycled() here leaves d, e and f unchanged.
     */
    @Override
    protected void onRecycled() {

    }
}

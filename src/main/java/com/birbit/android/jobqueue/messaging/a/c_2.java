package com.birbit.android.jobqueue.messaging.a;

import com.birbit.android.jobqueue.TagConstraint;
import com.birbit.android.jobqueue.messaging.Type;

// Cancel request message.
public class c_2 extends com.birbit.android.jobqueue.messaging.b_2 {
    private TagConstraint d;
    private String[] e;
    private com.birbit.android.jobqueue.d_2.a_2 f;

    public c_2() {
        super(Type.CANCEL);
    }

    public TagConstraint c() {
        return d;
    }

    public String[] d() {
        return e;
    }

    public com.birbit.android.jobqueue.d_2.a_2 e() {
        return f;
    }

    /**
     * Unlike e_2, a() here leaves d, e and f unchanged.
     */
    @Override
    protected void a() {

    }
}

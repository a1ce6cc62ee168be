package com.birbit.android.jobqueue.messaging.a;

import com.birbit.android.jobqueue.messaging.Type;

// Command message carrying a numeric id.
public class e_2 extends com.birbit.android.jobqueue.messaging.Message {

    private int d;
    private Runnable e;

    public e_2() {
        super(Type.COMMAND);
    }

    @Override
    protected void onRecycled() {
        // Puts the id back to -1 and drops the runnable, so no earlier command stays attached.
        d = -1;
        e = null;
    }

    public int c() {
        return d;
    }

    public void a(int id) {
        this.d = id;
    }

    public Runnable d() {
        return e;
    }

    @Override
    public String toString() {
        return "Command[" + d + "]";
    }
}

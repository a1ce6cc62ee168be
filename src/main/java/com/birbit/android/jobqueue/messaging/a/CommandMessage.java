package com.birbit.android.jobqueue.messaging.a;

import com.birbit.android.jobqueue.messaging.Type;

// Command message carrying a numeric id.
public class CommandMessage extends com.birbit.android.jobqueue.messaging.Message {

    private int what;
    private Runnable runnable;

    public CommandMessage() {
        super(Type.COMMAND);
    }

    @Override
    protected void onRecycled() {
        // Puts the id back to -1 and drops the runnable, so no earlier command stays attached.
        what = -1;
        runnable = null;
    }

    public int getWhat() {
        return what;
    }

    public void set(int id) {
        this.what = id;
    }

    public Runnable getRunnable() {
        return runnable;
    }

    @Override
    public String toString() {
        return "Command[" + what + "]";
    }
}

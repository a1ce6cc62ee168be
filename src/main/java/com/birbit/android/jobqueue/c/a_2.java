package com.birbit.android.jobqueue.c;

import android.content.Context;

import com.birbit.android.jobqueue.DefaultQueueFactory;
import com.birbit.android.jobqueue.QueueFactory;
import com.birbit.android.jobqueue.log.JqLog;
import com.birbit.android.jobqueue.network.NetworkUtilImpl;

import java.util.concurrent.ThreadFactory;

// Settings holder; instances are created through the nested builder a_3.
public class a_2 {
    Context f;
    QueueFactory g;
    com.birbit.android.jobqueue.di.DependencyInjector h;
    com.birbit.android.jobqueue.network.NetworkUtil i;
    com.birbit.android.jobqueue.timer.Timer k;
    com.birbit.android.jobqueue.scheduling.Scheduler l;
    String a;
    int b;
    int c;
    int d;
    int e;
    com.birbit.android.jobqueue.log.CustomLogger j;
    boolean m;
    boolean n;
    int o;
    boolean p;
    ThreadFactory q;

    /**
     * These defaults hold unless changed before the builder's a() returns the instance.
     */
    private a_2() {
        this.a = "default_job_manager";
        this.b = 5;
        this.c = 0;
        this.d = 15;
        this.e = 3;
        this.j = new JqLog.ErrorLogger();
        this.m = false;
        this.n = false;
        this.o = 5;
        this.p = true;
        this.q = null;
    }

    public Context a() {
        return this.f;
    }

    public String b() {
        return this.a;
    }

    public boolean c() {
        return this.p;
    }

    public QueueFactory d() {
        return this.g;
    }

    public com.birbit.android.jobqueue.di.DependencyInjector e() {
        return this.h;
    }

    public int f() {
        return this.d;
    }

    public com.birbit.android.jobqueue.network.NetworkUtil g() {
        return this.i;
    }

    public int h() {
        return this.b;
    }

    public int i() {
        return this.c;
    }

    public com.birbit.android.jobqueue.log.CustomLogger j() {
        return this.j;
    }

    public int k() {
        return this.e;
    }

    public boolean l() {
        return this.m;
    }

    public com.birbit.android.jobqueue.timer.Timer m() {
        return this.k;
    }

    public boolean n() {
        return this.n;
    }

    public com.birbit.android.jobqueue.scheduling.Scheduler o() {
        return this.l;
    }

    public int p() {
        return this.o;
    }

    public ThreadFactory q() {
        return this.q;
    }

    public static final class a_3 {
        private a_2 a;

        public a_3(Context context) {
            this.a = new a_2();
            // Keeps the application context rather than the one passed in, so the settings do not
            // hold a shorter-lived context such as an Activity.
            this.a.f = context.getApplicationContext();
        }

        public a_3 a(String name) {
            this.a.a = name;
            return this;
        }

        // fills in default collaborators that were not set
        public a_2 a() {
            // Defaults are created only here, so d(), g() and m() return null until this runs;
            // values set earlier are kept.
            if (this.a.g == null) {
                this.a.g = new DefaultQueueFactory();
            }
            if (this.a.i == null) {
                // This default is built from the stored application context, so the constructor
                // must have set f first.
                this.a.i = new NetworkUtilImpl(this.a.f);
            }
            if (this.a.k == null) {
                this.a.k = new com.birbit.android.jobqueue.timer.SystemTimer();
            }
            // Returns the same instance every time, so a later a(String) on this builder still
            // changes it.
            return this.a;
        }
    }
}

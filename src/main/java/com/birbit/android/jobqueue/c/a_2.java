package com.birbit.android.jobqueue.c;

import android.content.Context;

import com.birbit.android.jobqueue.f.b_2;
import com.birbit.android.jobqueue.g_2;
import com.birbit.android.jobqueue.m;
import com.birbit.android.jobqueue.network.c_2;

import java.util.concurrent.ThreadFactory;

// Settings holder; instances are created through the nested builder a_3.
public class a_2 {
    Context f;
    m g;
    com.birbit.android.jobqueue.d.a_2 h;
    com.birbit.android.jobqueue.network.b_2 i;
    com.birbit.android.jobqueue.g.b_2 k;
    com.birbit.android.jobqueue.scheduling.a_2 l;
    String a;
    int b;
    int c;
    int d;
    int e;
    com.birbit.android.jobqueue.f.a_2 j;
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
        this.j = new b_2.a_2();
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

    public m d() {
        return this.g;
    }

    public com.birbit.android.jobqueue.d.a_2 e() {
        return this.h;
    }

    public int f() {
        return this.d;
    }

    public com.birbit.android.jobqueue.network.b_2 g() {
        return this.i;
    }

    public int h() {
        return this.b;
    }

    public int i() {
        return this.c;
    }

    public com.birbit.android.jobqueue.f.a_2 j() {
        return this.j;
    }

    public int k() {
        return this.e;
    }

    public boolean l() {
        return this.m;
    }

    public com.birbit.android.jobqueue.g.b_2 m() {
        return this.k;
    }

    public boolean n() {
        return this.n;
    }

    public com.birbit.android.jobqueue.scheduling.a_2 o() {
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
                this.a.g = new g_2();
            }
            if (this.a.i == null) {
                // This default is built from the stored application context, so the constructor
                // must have set f first.
                this.a.i = new c_2(this.a.f);
            }
            if (this.a.k == null) {
                this.a.k = new com.birbit.android.jobqueue.g.a_2();
            }
            // Returns the same instance every time, so a later a(String) on this builder still
            // changes it.
            return this.a;
        }
    }
}

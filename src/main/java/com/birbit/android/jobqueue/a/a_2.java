package com.birbit.android.jobqueue.a;

import com.birbit.android.jobqueue.Constraint;
import com.birbit.android.jobqueue.JobHolder;
import com.birbit.android.jobqueue.JobQueue;

import java.util.Set;

// Delegating queue that caches the total count of the wrapped queue.
public class a_2 implements JobQueue {
    // cached result of a(); null when it has to be fetched again
    private Integer b;
    private JobQueue a;

    public a_2(JobQueue delegate) {
        this.a = delegate;
    }

    @Override
    public boolean a(JobHolder job) {
        // Every insert drops the cached count, so the next a() asks the wrapped queue again.
        c();
        return this.a.a(job);
    }

    private void c() {
        this.b = null;
    }

    @Override
    public boolean b(JobHolder job) {
        c();
        return this.a.b(job);
    }

    @Override
    public void a(JobHolder newJob, JobHolder oldJob) {
        c();
        this.a.a(newJob, oldJob);
    }

    @Override
    public void c(JobHolder job) {
        c();
        this.a.c(job);
    }

    @Override
    public int a() {
        if (this.b == null) {
            this.b = this.a.a();
        }
        return this.b;
    }

    // true when the cached count is known to be zero
    private boolean d() {
        return this.b != null && this.b.intValue() == 0;
    }

    @Override
    public int a(Constraint constraint) {
        // A count known to be zero answers here without calling the wrapped queue.
        if (d()) {
            return 0;
        }
        return this.a.a(constraint);
    }

    @Override
    public JobHolder b(Constraint constraint) {
        if (d()) {
            return null;
        }
        JobHolder job = this.a.b(constraint);
        // A returned job counts as taken out, so a known total drops by one without a refetch; an
        // unknown total stays null.
        if (!(job == null || this.b == null)) {
            this.b = this.b.intValue() - 1;
        }
        return job;
    }

    @Override
    public Long c(Constraint constraint) {
        // Read-only calls pass straight through and leave the cache as it is.
        return this.a.c(constraint);
    }

    @Override
    public void b() {
        c();
        this.a.b();
    }

    @Override
    public Set<JobHolder> d(Constraint constraint) {
        return this.a.d(constraint);
    }

    @Override
    public void d(JobHolder job) {
        c();
        this.a.d(job);
    }

    @Override
    public JobHolder a(String str) {
        return this.a.a(str);
    }
}

package com.birbit.android.jobqueue.a;

import com.birbit.android.jobqueue.Constraint;
import com.birbit.android.jobqueue.JobHolder;
import com.birbit.android.jobqueue.JobQueue;

import java.util.Set;

// Delegating queue that caches the total count of the wrapped queue.
public class a_2 implements JobQueue {
    // cached result of count(); null when it has to be fetched again
    private Integer b;
    private JobQueue a;

    public a_2(JobQueue delegate) {
        this.a = delegate;
    }

    @Override
    public boolean insert(JobHolder job) {
        // Every insert drops the cached count, so the next count() asks the wrapped queue again.
        c();
        return this.a.insert(job);
    }

    private void c() {
        this.b = null;
    }

    @Override
    public boolean insertOrReplace(JobHolder job) {
        c();
        return this.a.insertOrReplace(job);
    }

    @Override
    public void substitute(JobHolder newJob, JobHolder oldJob) {
        c();
        this.a.substitute(newJob, oldJob);
    }

    @Override
    public void remove(JobHolder job) {
        c();
        this.a.remove(job);
    }

    @Override
    public int count() {
        if (this.b == null) {
            this.b = this.a.count();
        }
        return this.b;
    }

    // true when the cached count is known to be zero
    private boolean d() {
        return this.b != null && this.b.intValue() == 0;
    }

    @Override
    public int countReadyJobs(Constraint constraint) {
        // A count known to be zero answers here without calling the wrapped queue.
        if (d()) {
            return 0;
        }
        return this.a.countReadyJobs(constraint);
    }

    @Override
    public JobHolder nextJobAndIncRunCount(Constraint constraint) {
        if (d()) {
            return null;
        }
        JobHolder job = this.a.nextJobAndIncRunCount(constraint);
        // A returned job counts as taken out, so a known total drops by one without a refetch; an
        // unknown total stays null.
        if (!(job == null || this.b == null)) {
            this.b = this.b.intValue() - 1;
        }
        return job;
    }

    @Override
    public Long getNextJobDelayUntilNs(Constraint constraint) {
        // Read-only calls pass straight through and leave the cache as it is.
        return this.a.getNextJobDelayUntilNs(constraint);
    }

    @Override
    public void clear() {
        c();
        this.a.clear();
    }

    @Override
    public Set<JobHolder> findJobs(Constraint constraint) {
        return this.a.findJobs(constraint);
    }

    @Override
    public void onJobCancelled(JobHolder job) {
        c();
        this.a.onJobCancelled(job);
    }

    @Override
    public JobHolder findJobById(String str) {
        return this.a.findJobById(str);
    }
}

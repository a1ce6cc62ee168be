/*
 * Wraps another JobQueue, forwards every call to it, and remembers the result of count() so later
 * counts skip the wrapped queue. Each call that changes the jobs (insert, insertOrReplace,
 * substitute, remove, clear, onJobCancelled) drops the remembered count first, and count() fills
 * it again on demand. While the remembered count is zero, ready-job counts and job taking answer
 * at once without the wrapped queue. Lookups and the delay query always go straight through.
 */
package com.birbit.android.jobqueue.a;

import com.birbit.android.jobqueue.Constraint;
import com.birbit.android.jobqueue.JobHolder;
import com.birbit.android.jobqueue.JobQueue;

import java.util.Set;

// Delegating queue that caches the total count of the wrapped queue.
public class CachedJobQueue implements JobQueue {
    // cached result of count(); null when it has to be fetched again
    private Integer cachedCount;
    /**
     * The wrapped queue holds every job; this class stores nothing but the count.
     */
    private JobQueue delegate;

    public CachedJobQueue(JobQueue delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean insert(JobHolder job) {
        // Every insert drops the cached count, so the next count() asks the wrapped queue again.
        invalidateCache();
        return this.delegate.insert(job);
    }

    private void invalidateCache() {
        this.cachedCount = null;
    }

    @Override
    public boolean insertOrReplace(JobHolder job) {
        // The cache is cleared before forwarding, so a wrapped call that throws still leaves the
        // count to be fetched again.
        invalidateCache();
        return this.delegate.insertOrReplace(job);
    }

    @Override
    public void substitute(JobHolder newJob, JobHolder oldJob) {
        invalidateCache();
        this.delegate.substitute(newJob, oldJob);
    }

    @Override
    public void remove(JobHolder job) {
        invalidateCache();
        this.delegate.remove(job);
    }

    @Override
    public int count() {
        if (this.cachedCount == null) {
            this.cachedCount = this.delegate.count();
        }
        return this.cachedCount;
    }

    // true when the cached count is known to be zero
    private boolean isKnownEmpty() {
        return this.cachedCount != null && this.cachedCount.intValue() == 0;
    }

    @Override
    public int countReadyJobs(Constraint constraint) {
        // Example: count() returned 0 and nothing was inserted since, so 0 comes back without
        // asking the wrapped queue.
        if (isKnownEmpty()) {
            return 0;
        }
        return this.delegate.countReadyJobs(constraint);
    }

    @Override
    public JobHolder nextJobAndIncRunCount(Constraint constraint) {
        if (isKnownEmpty()) {
            return null;
        }
        JobHolder job = this.delegate.nextJobAndIncRunCount(constraint);
        // A taken job lowers a known count by one, e.g. 3 becomes 2; with no job, or with the
        // count unknown, the cache is left as it is.
        if (!(job == null || this.cachedCount == null)) {
            this.cachedCount = this.cachedCount.intValue() - 1;
        }
        return job;
    }

    @Override
    public Long getNextJobDelayUntilNs(Constraint constraint) {
        return this.delegate.getNextJobDelayUntilNs(constraint);
    }

    @Override
    public void clear() {
        invalidateCache();
        this.delegate.clear();
    }

    @Override
    public Set<JobHolder> findJobs(Constraint constraint) {
        return this.delegate.findJobs(constraint);
    }

    @Override
    public void onJobCancelled(JobHolder job) {
        invalidateCache();
        this.delegate.onJobCancelled(job);
    }

    @Override
    public JobHolder findJobById(String id) {
        return this.delegate.findJobById(id);
    }
}

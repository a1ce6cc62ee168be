package com.birbit.android.jobqueue.e;

import com.birbit.android.jobqueue.Constraint;
import com.birbit.android.jobqueue.JobHolder;
import com.birbit.android.jobqueue.JobQueue;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicLong;

/**
 * In-memory queue: a sorted set plus a map by id, both updated together on every add and remove.
 */
public class SimpleInMemoryPriorityQueue implements JobQueue {
    // jobs ordered by the comparator below
    private final TreeSet<JobHolder> jobs;
    // jobs by id
    private final Map<String, JobHolder> jobsById;
    // value handed to each job returned by nextJobAndIncRunCount(Constraint)
    private final long sessionId;
    // insertion counter
    private final AtomicLong insertionOrderCounter;
    // groups already seen while counting ready jobs
    private final List<String> countedGroups;

    public SimpleInMemoryPriorityQueue(com.birbit.android.jobqueue.c.Configuration jobManagerConfig, long sessionId) {
        // Order: jobs with equal getJob().getId() compare equal and the set keeps only one;
        // otherwise higher getPriority() first, then lower getCreatedNs(), then lower
        // getInsertionOrder().
        this.jobs = new TreeSet(new Comparator<JobHolder>() {
            public int compare(JobHolder o1, JobHolder o2) {
                return compareJobs(o1, o2);
            }

            public int compareJobs(JobHolder o1, JobHolder o2) {
                if (o1.getJob().getId().equals(o2.getJob().getId())) {
                    return 0;
                }
                int comparePriority = compareInt(o1.getPriority(), o2.getPriority());
                if (comparePriority != 0) {
                    return comparePriority;
                }
                int compareCreatedNs = -compareLong(o1.getCreatedNs(), o2.getCreatedNs());
                if (compareCreatedNs != 0) {
                    return compareCreatedNs;
                }
                // getInsertionOrder() must be non-null for any job in the set, or this comparison
                // throws NullPointerException.
                return -compareLong(o1.getInsertionOrder().longValue(), o2.getInsertionOrder().longValue());
            }

            private int compareInt(int i1, int i2) {
                if (i1 > i2) {
                    return -1;
                } else if (i2 > i1) {
                    return 1;
                } else {
                    return 0;
                }
            }

            private int compareLong(long i1, long i2) {
                if (i1 > i2) {
                    return -1;
                } else if (i2 > i1) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
        this.jobsById = new HashMap();
        this.insertionOrderCounter = new AtomicLong(0);
        this.countedGroups = new ArrayList();
        this.sessionId = sessionId;
    }

    @Override
    public boolean insert(JobHolder job) {
        // The counter advances even when the duplicate check below throws.
        job.setInsertionOrder(this.insertionOrderCounter.incrementAndGet());
        if (this.jobsById.get(job.getId()) != null) {
            throw new IllegalArgumentException("cannot add a job with the same id twice");
        }
        this.jobsById.put(job.getId(), job);
        this.jobs.add(job);
        return true;
    }

    @Override
    public boolean insertOrReplace(JobHolder job) {
        // A job with null getInsertionOrder() goes through insert(), which stamps it and rejects a
        // known id; otherwise a job with the same id is replaced.
        if (job.getInsertionOrder() == null) {
            return insert(job);
        }
        JobHolder oldJob = this.jobsById.get(job.getId());
        if (oldJob != null) {
            remove(oldJob);
        }
        this.jobsById.put(job.getId(), job);
        this.jobs.add(job);
        return true;
    }

    @Override
    public void substitute(JobHolder newJob, JobHolder oldJob) {
        // Removes oldJob, then adds newJob; insert(JobHolder) throws if newJob's id is still in the
        // map.
        remove(oldJob);
        insert(newJob);
    }

    @Override
    public void remove(JobHolder job) {
        this.jobsById.remove(job.getId());
        // TreeSet removal searches by the comparator, so the job must still sort as it did when
        // added.
        this.jobs.remove(job);
    }

    @Override
    public int count() {
        return this.jobs.size();
    }

    @Override
    public int countReadyJobs(Constraint constraint) {
        int result = 0;
        // Counts each group once: with ready jobs in groups g, g, null, null the result is 3.
        // countedGroups is cleared before and after.
        this.countedGroups.clear();
        for (JobHolder next : this.jobs) {
            String groupId = next.getGroupId();
            if (groupId == null || !this.countedGroups.contains(groupId)) {
                if (matches(next, constraint, false)) {
                    result++;
                    if (groupId != null) {
                        this.countedGroups.add(groupId);
                    }
                }
            }
        }
        this.countedGroups.clear();
        return result;
    }

    @Override
    public JobHolder nextJobAndIncRunCount(Constraint constraint) {
        // Takes the first passing job in sort order; returning straight after remove(job) avoids
        // iterating a set just changed.
        for (JobHolder job : this.jobs) {
            if (matches(job, constraint, false)) {
                remove(job);
                job.setRunCount(job.getRunCount() + 1);
                job.setRunningSessionId(this.sessionId);
                return job;
            }
        }
        return null;
    }

    @Override
    public Long getNextJobDelayUntilNs(Constraint constraint) {
        Long nextJobTime = null;
        for (JobHolder job : this.jobs) {
            if (matches(job, constraint, true)) {
                boolean matchedConstraint;
                if (!job.hasDelay() || !matches(job, constraint, false)) {
                    matchedConstraint = false;
                } else {
                    matchedConstraint = true;
                }
                long timeCandidate;
                // Example: hasDeadline() true and matchedConstraint false gives getDeadlineNs();
                // both true with getDeadlineNs()=100 and getDelayUntilNs()=50 gives 50.
                if (job.hasDeadline() == matchedConstraint) {
                    timeCandidate = Math.min(job.getDeadlineNs(), job.getDelayUntilNs());
                } else if (job.hasDeadline()) {
                    timeCandidate = job.getDeadlineNs();
                } else {
                    timeCandidate = job.getDelayUntilNs();
                }
                if (nextJobTime == null || timeCandidate < nextJobTime) {
                    nextJobTime = timeCandidate;
                }
            }
        }
        return nextJobTime;
    }

    @Override
    public void clear() {
        this.jobs.clear();
        this.jobsById.clear();
    }

    @Override
    public JobHolder findJobById(String id) {
        return this.jobsById.get(id);
    }

    @Override
    public Set<JobHolder> findJobs(Constraint constraint) {
        Set<JobHolder> result = new HashSet();
        for (JobHolder job : this.jobs) {
            if (matches(job, constraint, false)) {
                result.add(job);
            }
        }
        return result;
    }

    @Override
    public void onJobCancelled(JobHolder job) {
        remove(job);
    }

    // Whether the job passes the constraint; considerDelay lets a delayed job through.
    private static boolean matches(JobHolder job, Constraint constraint, boolean considerDelay) {
        boolean canRun;
        // Passes on time once constraint.getNowInNs() reaches getDeadlineNs(), or with
        // considerDelay when hasDeadline() is true; failing that, once
        // constraint.getMaxNetworkType() reaches getRequiredNetworkType().
        if (constraint.getNowInNs() >= job.getDeadlineNs() || (considerDelay && job.hasDeadline())) {
            canRun = true;
        } else {
            canRun = false;
        }
        if (!canRun && constraint.getMaxNetworkType() >= job.getRequiredNetworkType()) {
            canRun = true;
        }
        if (!canRun) {
            return false;
        }
        // getTimeLimit() caps getDelayUntilNs(); null means no cap.
        if (constraint.getTimeLimit() != null && job.getDelayUntilNs() > constraint.getTimeLimit()) {
            return false;
        }
        // Jobs in a group listed by getExcludeGroups(), or with an id listed by getExcludeJobIds(),
        // never pass.
        if (job.getGroupId() != null && constraint.getExcludeGroups().contains(job.getGroupId())) {
            return false;
        }
        if (constraint.getExcludeJobIds().contains(job.getId())) {
            return false;
        }
        // With getTagConstraint() null every remaining job passes; otherwise it needs non-null
        // getTags(), non-empty constraint tags, and the tag constraint to accept both.
        return constraint.getTagConstraint() == null || job.getTags() != null && !constraint.getTags().isEmpty() && constraint.getTagConstraint().matches(constraint.getTags(), job.getTags());
    }
}

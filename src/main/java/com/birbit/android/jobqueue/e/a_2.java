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
public class a_2 implements JobQueue {
    // jobs ordered by the comparator below
    private final TreeSet<JobHolder> a;
    // jobs by id
    private final Map<String, JobHolder> b;
    // value handed to each job returned by b(Constraint)
    private final long e;
    // insertion counter
    private final AtomicLong c;
    // groups already seen while counting ready jobs
    private final List<String> d;

    public a_2(com.birbit.android.jobqueue.c.a_2 jobManagerConfig, long limit) {
        // Order: jobs with equal j().a() compare equal and the set keeps only one; otherwise
        // higher b() first, then lower e(), then lower c().
        this.a = new TreeSet(new Comparator<JobHolder>() {
            public int compare(JobHolder o1, JobHolder o2) {
                return a(o1, o2);
            }

            public int a(JobHolder o1, JobHolder o2) {
                if (o1.j().a().equals(o2.j().a())) {
                    return 0;
                }
                int comparePriority = a(o1.b(), o2.b());
                if (comparePriority != 0) {
                    return comparePriority;
                }
                int compareRunCount = -a(o1.e(), o2.e());
                if (compareRunCount != 0) {
                    return compareRunCount;
                }
                // c() must be non-null for any job in the set, or this comparison throws
                // NullPointerException.
                return -a(o1.c().longValue(), o2.c().longValue());
            }

            private int a(int i1, int i2) {
                if (i1 > i2) {
                    return -1;
                } else if (i2 > i1) {
                    return 1;
                } else {
                    return 0;
                }
            }

            private int a(long i1, long i2) {
                if (i1 > i2) {
                    return -1;
                } else if (i2 > i1) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
        this.b = new HashMap();
        this.c = new AtomicLong(0);
        this.d = new ArrayList();
        this.e = limit;
    }

    @Override
    public boolean a(JobHolder job) {
        // The counter advances even when the duplicate check below throws.
        job.a(this.c.incrementAndGet());
        if (this.b.get(job.a()) != null) {
            throw new IllegalArgumentException("cannot add a job with the same id twice");
        }
        this.b.put(job.a(), job);
        this.a.add(job);
        return true;
    }

    @Override
    public boolean b(JobHolder job) {
        // A job with null c() goes through a(), which stamps it and rejects a known id; otherwise
        // a job with the same id is replaced.
        if (job.c() == null) {
            return a(job);
        }
        JobHolder oldJob = this.b.get(job.a());
        if (oldJob != null) {
            c(oldJob);
        }
        this.b.put(job.a(), job);
        this.a.add(job);
        return true;
    }

    @Override
    public void a(JobHolder job, JobHolder newJob) {
        // Removes the second argument, then adds the first; a(JobHolder) throws if the first's id
        // is still in the map.
        c(newJob);
        a(job);
    }

    @Override
    public void c(JobHolder job) {
        this.b.remove(job.a());
        // TreeSet removal searches by the comparator, so the job must still sort as it did when
        // added.
        this.a.remove(job);
    }

    @Override
    public int a() {
        return this.a.size();
    }

    @Override
    public int a(Constraint constraint) {
        int result = 0;
        // Counts each group once: with ready jobs in groups g, g, null, null the result is 3. d is
        // cleared before and after.
        this.d.clear();
        for (JobHolder next : this.a) {
            String groupId = next.k();
            if (groupId == null || !this.d.contains(groupId)) {
                if (a(next, constraint, false)) {
                    result++;
                    if (groupId != null) {
                        this.d.add(groupId);
                    }
                }
            }
        }
        this.d.clear();
        return result;
    }

    @Override
    public JobHolder b(Constraint constraint) {
        // Takes the first passing job in sort order; returning straight after c(job) avoids
        // iterating a set just changed.
        for (JobHolder job : this.a) {
            if (a(job, constraint, false)) {
                c(job);
                job.b(job.d() + 1);
                job.c(this.e);
                return job;
            }
        }
        return null;
    }

    @Override
    public Long c(Constraint constraint) {
        Long nextJobTime = null;
        for (JobHolder job : this.a) {
            if (a(job, constraint, true)) {
                boolean matchedConstraint;
                if (!job.s() || !a(job, constraint, false)) {
                    matchedConstraint = false;
                } else {
                    matchedConstraint = true;
                }
                long timeCandidate;
                // Example: r() true and matchedConstraint false gives g(); both true with g()=100
                // and i()=50 gives 50.
                if (job.r() == matchedConstraint) {
                    timeCandidate = Math.min(job.g(), job.i());
                } else if (job.r()) {
                    timeCandidate = job.g();
                } else {
                    timeCandidate = job.i();
                }
                if (nextJobTime == null || timeCandidate < nextJobTime) {
                    nextJobTime = timeCandidate;
                }
            }
        }
        return nextJobTime;
    }

    @Override
    public void b() {
        this.a.clear();
        this.b.clear();
    }

    @Override
    public JobHolder a(String id) {
        return this.b.get(id);
    }

    @Override
    public Set<JobHolder> d(Constraint constraint) {
        Set<JobHolder> result = new HashSet();
        for (JobHolder job : this.a) {
            if (a(job, constraint, false)) {
                result.add(job);
            }
        }
        return result;
    }

    @Override
    public void d(JobHolder job) {
        c(job);
    }

    // Whether the job passes the constraint; considerDelay lets a delayed job through.
    private static boolean a(JobHolder job, Constraint constraint, boolean considerDelay) {
        boolean canRun;
        // Passes on time once constraint.h() reaches g(), or with considerDelay when r() is true;
        // failing that, once constraint.a() reaches v().
        if (constraint.h() >= job.g() || (considerDelay && job.r())) {
            canRun = true;
        } else {
            canRun = false;
        }
        if (!canRun && constraint.a() >= job.v()) {
            canRun = true;
        }
        if (!canRun) {
            return false;
        }
        // f() caps i(); null means no cap.
        if (constraint.f() != null && job.i() > constraint.f()) {
            return false;
        }
        // Jobs in a group listed by d(), or with an id listed by g(), never pass.
        if (job.k() != null && constraint.d().contains(job.k())) {
            return false;
        }
        if (constraint.g().contains(job.a())) {
            return false;
        }
        // With b() null every remaining job passes; otherwise it needs non-null l(), non-empty
        // c(), and b().a to accept both.
        return constraint.b() == null || job.l() != null && !constraint.c().isEmpty() && constraint.b().a(constraint.c(), job.l());
    }
}

package com.birbit.android.jobqueue.c;

import android.content.Context;

import com.birbit.android.jobqueue.DefaultQueueFactory;
import com.birbit.android.jobqueue.QueueFactory;
import com.birbit.android.jobqueue.log.JqLog;
import com.birbit.android.jobqueue.network.NetworkUtilImpl;

import java.util.concurrent.ThreadFactory;

// Settings holder; instances are created through the nested Builder.
public class Configuration {
    Context appContext;
    QueueFactory queueFactory;
    com.birbit.android.jobqueue.di.DependencyInjector dependencyInjector;
    com.birbit.android.jobqueue.network.NetworkUtil networkUtil;
    com.birbit.android.jobqueue.timer.Timer timer;
    com.birbit.android.jobqueue.scheduling.Scheduler scheduler;
    String id;
    int maxConsumerCount;
    int minConsumerCount;
    int consumerKeepAlive;
    int loadFactor;
    com.birbit.android.jobqueue.log.CustomLogger customLogger;
    boolean inTestMode;
    boolean resetDelaysOnRestart;
    int threadPriority;
    boolean batchSchedulerRequests;
    ThreadFactory threadFactory;

    /**
     * These defaults hold unless changed before the builder's build() returns the instance.
     */
    private Configuration() {
        this.id = "default_job_manager";
        this.maxConsumerCount = 5;
        this.minConsumerCount = 0;
        this.consumerKeepAlive = 15;
        this.loadFactor = 3;
        this.customLogger = new JqLog.ErrorLogger();
        this.inTestMode = false;
        this.resetDelaysOnRestart = false;
        this.threadPriority = 5;
        this.batchSchedulerRequests = true;
        this.threadFactory = null;
    }

    public Context getAppContext() {
        return this.appContext;
    }

    public String getId() {
        return this.id;
    }

    public boolean batchSchedulerRequests() {
        return this.batchSchedulerRequests;
    }

    public QueueFactory getQueueFactory() {
        return this.queueFactory;
    }

    public com.birbit.android.jobqueue.di.DependencyInjector getDependencyInjector() {
        return this.dependencyInjector;
    }

    public int getConsumerKeepAlive() {
        return this.consumerKeepAlive;
    }

    public com.birbit.android.jobqueue.network.NetworkUtil getNetworkUtil() {
        return this.networkUtil;
    }

    public int getMaxConsumerCount() {
        return this.maxConsumerCount;
    }

    public int getMinConsumerCount() {
        return this.minConsumerCount;
    }

    public com.birbit.android.jobqueue.log.CustomLogger getCustomLogger() {
        return this.customLogger;
    }

    public int getLoadFactor() {
        return this.loadFactor;
    }

    public boolean isInTestMode() {
        return this.inTestMode;
    }

    public com.birbit.android.jobqueue.timer.Timer getTimer() {
        return this.timer;
    }

    public boolean resetDelaysOnRestart() {
        return this.resetDelaysOnRestart;
    }

    public com.birbit.android.jobqueue.scheduling.Scheduler getScheduler() {
        return this.scheduler;
    }

    public int getThreadPriority() {
        return this.threadPriority;
    }

    public ThreadFactory getThreadFactory() {
        return this.threadFactory;
    }

    public static final class Builder {
        private Configuration configuration;

        public Builder(Context context) {
            this.configuration = new Configuration();
            // Keeps the application context rather than the one passed in, so the settings do not
            // hold a shorter-lived context such as an Activity.
            this.configuration.appContext = context.getApplicationContext();
        }

        public Builder id(String name) {
            this.configuration.id = name;
            return this;
        }

        // fills in default collaborators that were not set
        public Configuration build() {
            // Defaults are created only here, so getQueueFactory(), getNetworkUtil() and getTimer()
            // return null until this runs; values set earlier are kept.
            if (this.configuration.queueFactory == null) {
                this.configuration.queueFactory = new DefaultQueueFactory();
            }
            if (this.configuration.networkUtil == null) {
                // This default is built from the stored application context, so the constructor
                // must have set appContext first.
                this.configuration.networkUtil = new NetworkUtilImpl(this.configuration.appContext);
            }
            if (this.configuration.timer == null) {
                this.configuration.timer = new com.birbit.android.jobqueue.timer.SystemTimer();
            }
            // Returns the same instance every time, so a later id(String) on this builder still
            // changes it.
            return this.configuration;
        }
    }
}

/*
 * Reports each activity's resume and pause to PyzeCore, together with the activity's local class
 * name, using a context stored when the tracker is built; the other lifecycle callbacks do
 * nothing.
 */
package com.valravik.android.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.valravik.android.PyzeCore;
import com.valravik.android.utils.PyzeLog;

public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks  {

    /**
     * Static, so every instance shares the context passed to the most recently built tracker.
     */
    private static Context appContext;


    public ActivityLifecycleTracker(Context context) {
        appContext = context;
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        trackActivity(activity.getLocalClassName(), "onResume");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        trackActivity(activity.getLocalClassName(), "onPause");
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * Logs every event; when no context was set, it only logs an error and the event is not
     * reported.
     */
    private void trackActivity(String activityName, String state) {
        PyzeLog.debug("Pyze Android Agent", "Activity: " + activityName + " State: " + state);
        if (appContext != null) {
            PyzeCore.trackActivityState(activityName, state, appContext);
        }
        else {
            PyzeLog.error("Pyze Android Agent", "You must call Pyze.initialize() function only in the launcher " +
                    "activity of your application.");
        }
    }
}

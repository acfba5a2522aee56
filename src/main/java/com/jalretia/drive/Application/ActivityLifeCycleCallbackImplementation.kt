/*
 * Tracks the activity most recently started or resumed, held weakly, and forgets it once that
 * activity is destroyed.
 */
package com.jalretia.drive.Application

import android.app.Activity
import android.app.Application
import android.os.Bundle

import java.lang.ref.WeakReference

/**
 * Keeps the activity the user sees (the last one started), for DriveApplication.getCurrentActivity.
 */
class ActivityLifeCycleCallbackImplementation : Application.ActivityLifecycleCallbacks {

    /**
     * A weak reference, so holding it doesn't keep a finished activity in memory.
     */
    private var currentActivity = WeakReference<Activity>(null)

    fun getCurrentActivity(): Activity? = currentActivity.get()

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {
        currentActivity = WeakReference(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = WeakReference(activity)
    }

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        // Clears the reference only for the activity it holds, so a newer activity that has
        // already started stays stored.
        if (currentActivity.get() === activity) currentActivity.clear()
    }
}

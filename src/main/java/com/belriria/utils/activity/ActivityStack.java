/*
 * Keeps weak references in registration order, so a registered activity can still be garbage
 * collected; a cleared reference stays in the list until removeActivity is given that same
 * reference. Removal goes by reference identity, since WeakReference does not override equals;
 * this is why CoreActivity keeps the object it registered. All list access is synchronized on the
 * single instance, and the finish methods work on a snapshot and call finish outside the lock.
 */
package com.belriria.utils.activity;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's open activities, oldest first (each registers itself in onCreate and leaves in onDestroy).
 */
public class ActivityStack {

    private static ActivityStack instance;

    private final List<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();

    public static synchronized ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    public synchronized void addActivity(WeakReference<Activity> activityRef) {
        activities.add(activityRef);
    }

    public synchronized void removeActivity(WeakReference<Activity> activityRef) {
        // Removes by identity: a new WeakReference to the same activity matches nothing.
        activities.remove(activityRef);
    }

    /**
     * The most recently opened activity that is still alive, or null.
     */
    public synchronized Activity currentActivity() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i).get();
            // Skips activities that are already finishing, so while the top screen finishes, the
            // one below it is returned.
            if (activity != null && !activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    /**
     * Finishes every open activity of the given class.
     */
    public void finishActivity(Class<? extends Activity> cls) {
        for (Activity activity : snapshot()) {
            // Matches the exact class only; subclasses of cls are not finished.
            if (activity.getClass().equals(cls)) {
                activity.finish();
            }
        }
    }

    /**
     * Finishes every open activity except those of the given class.
     */
    public void finishAllExcept(Class<? extends Activity> cls) {
        for (Activity activity : snapshot()) {
            if (!activity.getClass().equals(cls)) {
                activity.finish();
            }
        }
    }

    /**
     * Leaves the app: finishes every open activity.
     */
    public void exitApp(Context context) {
        for (Activity activity : snapshot()) {
            activity.finish();
        }
    }

    /**
     * Copies the live activities under the lock, so finishing, which can lead to removeActivity,
     * never changes the list being walked.
     */
    private synchronized List<Activity> snapshot() {
        List<Activity> list = new ArrayList<Activity>();
        for (WeakReference<Activity> ref : activities) {
            Activity activity = ref.get();
            if (activity != null) {
                list.add(activity);
            }
        }
        return list;
    }
}

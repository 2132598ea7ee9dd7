/*
 * Provides two global helpers that need no activity reference. startActivity picks its starting
 * context from the ActivityStack's current activity, falling back to the application.
 * getPreferences lazily wraps the default SharedPreferences, and reloadPreferences replaces that
 * wrapper. Both fallbacks read AppContext.getInstance(), so they only work after
 * AppContext.onCreate has set it.
 */
package com.belriria.utils.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.belriria.utils.activity.ActivityStack;
import com.belriria.utils.toast.AppContext;

/**
 * Starts screens from wherever the app is (the top activity of the ActivityStack, else the
 * application with NEW_TASK) and holds the app's preferences.
 */
public class ActivityNavigator {

    private static ActivityNavigator instance;

    /**
     * Null until the first getPreferences or reloadPreferences call, and replaced as a whole on
     * each reload.
     */
    private Preferences preferences;

    public static synchronized ActivityNavigator getInstance() {
        if (instance == null) {
            instance = new ActivityNavigator();
        }
        return instance;
    }

    public void startActivity(Class<? extends Activity> cls) {
        startActivity(cls, null);
    }

    public void startActivity(Class<? extends Activity> cls, Bundle extras) {
        Activity current = ActivityStack.getInstance().currentActivity();
        // With no activity open, for example when called from a background callback, the
        // application context is used instead.
        Context context = current != null ? current : AppContext.getInstance();
        Intent intent = new Intent(context, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (current == null) {
            // Starting an activity from a non-activity context requires NEW_TASK, so the flag is
            // added only in that case.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public Preferences getPreferences() {
        if (preferences == null) {
            reloadPreferences();
        }
        return preferences;
    }

    /**
     * Reads the preferences afresh from the application's default SharedPreferences.
     */
    public void reloadPreferences() {
        // A new wrapper is created every time; any Preferences object fetched earlier still works,
        // because it wraps the same underlying SharedPreferences.
        preferences = new Preferences(PreferenceManager.getDefaultSharedPreferences(AppContext.getInstance()));
    }
}

/*
 * Gives typed read and write access to one SharedPreferences instance. Each put opens its own
 * editor and commits it synchronously, so the value is on disk when the call returns, at the cost
 * of blocking the calling thread.
 */
package com.belriria.utils.navigation;

import android.content.SharedPreferences;

/**
 * The app's settings: a wrapper over its default SharedPreferences; every put is committed at once.
 */
public class Preferences {

    private final SharedPreferences prefs;

    public Preferences(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /**
     * defValue is returned when the key is absent. A key stored under another type makes
     * SharedPreferences throw ClassCastException.
     */
    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }
}

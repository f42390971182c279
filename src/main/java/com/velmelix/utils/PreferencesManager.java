/*
 * Wraps a single SharedPreferences file behind a lazily created singleton. Each getter returns its
 * default when the key is missing. Each setter saves with apply, so the new value can be read at
 * once while the disk write happens later.
 */
package com.velmelix.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.velmelix.aeva.VectorApplication;

/**
 * The app's preferences, kept in one SharedPreferences file of the application context.
 */
public class PreferencesManager {

    /**
     * Changing this name starts a new, empty file and leaves the stored values behind.
     */
    private static final String PREFERENCES_NAME = "vector_preferences";

    private static PreferencesManager instance;

    private final SharedPreferences preferences;

    private PreferencesManager(Context context) {
        // MODE_PRIVATE keeps the file readable by this app only.
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Created on first use from the application, so services and the provider can call it too.
     */
    public static synchronized PreferencesManager getInstance() {
        // getInstance is synchronized, so threads racing on first use still get one instance.
        if (instance == null) {
            instance = new PreferencesManager(VectorApplication.getInstance());
        }
        return instance;
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void setString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void setBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void setInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public void setLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    /**
     * Afterwards the getters return their default for this key.
     */
    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}

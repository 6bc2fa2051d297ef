/*
 * Stand-in for MaterialSettings (com.kenumir.materialsettings), which is not served from Maven
 * Central: keeps the values in the SharedPreferences file <package name>_materialsettings.
 */
package com.kenumir.materialsettings.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Each save makes its own edit and calls apply(), which writes to disk asynchronously.
 */
public class PreferencesStorageInterface implements StorageInterface {

    private final SharedPreferences prefs;

    public PreferencesStorageInterface(Context context) {
        prefs = context.getSharedPreferences(context.getPackageName() + "_materialsettings", Context.MODE_PRIVATE);
    }

    @Override
    public String load(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    @Override
    public Boolean load(String key, Boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    @Override
    public void save(String key, Boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    @Override
    public void save(String key, Integer value) {
        prefs.edit().putInt(key, value).apply();
    }

    @Override
    public void save(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}

package com.lorbero.weblib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorbero.weblib.WebLibApplication;

/**
 * App settings kept in one preferences file, reached through the application, so they can be
 * read only after WebLibApplication.onCreate.
 */
public class SpUtil {
    private static final String SP_NAME = "weblib_settings";

    private static SpUtil instance;

    private SpUtil() {
    }

    public static synchronized SpUtil getInstance() {
        if (instance == null) {
            instance = new SpUtil();
        }
        return instance;
    }

    /**
     * False when the key has never been stored.
     */
    public boolean getBooleanValue(String key) {
        return getSharedPreferences().getBoolean(key, false);
    }

    public void setBooleanValue(String key, boolean value) {
        getSharedPreferences().edit().putBoolean(key, value).apply();
    }

    public int getIntValue(String key, int defValue) {
        return getSharedPreferences().getInt(key, defValue);
    }

    public void setIntValue(String key, int value) {
        getSharedPreferences().edit().putInt(key, value).apply();
    }

    /**
     * Looked up on each call, so it always belongs to the current application.
     */
    private SharedPreferences getSharedPreferences() {
        return WebLibApplication.getMyApplication().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}

/*
 * One static SharedPreferences handle is shared by every instance, so an instance holds no state
 * of its own. saveData and getData both choose the typed call from the runtime class of their
 * value argument, and each ends in a plain String call for anything else.
 */
package com.lorbero.weblib.start;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes single values in one preferences file. init must run before any instance is
 * used; the type of the stored value follows the type of the value or default passed in.
 */
public class SharedPreferencesHelper {
    private static final String FILE_NAME = "share_data";

    private static SharedPreferences mSharedPreferences;

    public static void init(Context context) {
        // The application context is used so the static reference does not keep an activity alive.
        mSharedPreferences = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public void saveData(String key, Object data) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        if (data instanceof Boolean) {
            editor.putBoolean(key, (Boolean) data);
        } else if (data instanceof Integer) {
            editor.putInt(key, (Integer) data);
        } else if (data instanceof Long) {
            editor.putLong(key, (Long) data);
        } else if (data instanceof Float) {
            editor.putFloat(key, (Float) data);
        } else {
            // A Double, for example, is stored as text and must be read back with a String
            // default. Null data stores null, which removes the key.
            editor.putString(key, data == null ? null : data.toString());
        }
        // apply writes to disk in the background, but getData sees the new value at once.
        editor.apply();
    }

    public Object getData(String key, Object defValue) {
        if (defValue instanceof Boolean) {
            return mSharedPreferences.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Integer) {
            return mSharedPreferences.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Long) {
            return mSharedPreferences.getLong(key, (Long) defValue);
        } else if (defValue instanceof Float) {
            return mSharedPreferences.getFloat(key, (Float) defValue);
        }
        // Reading a key stored as another type, such as an int read with a String default, throws
        // ClassCastException.
        return mSharedPreferences.getString(key, defValue == null ? null : defValue.toString());
    }
}

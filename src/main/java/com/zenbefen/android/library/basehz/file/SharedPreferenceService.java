/*
 * Wraps one private SharedPreferences file named "basehz" behind a lazily created singleton that
 * getInstance builds from the caller's application context. getInstance rebuilds the singleton
 * when a caller passes a context whose application context differs from the stored one. The put
 * methods write synchronously, and the get methods return the caller's default when the key is
 * absent.
 */
package com.zenbefen.android.library.basehz.file;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用唯一的 SharedPreferences 文件。
 */
public class SharedPreferenceService {

    /**
     * Shared by all callers and replaced only inside the synchronized getInstance.
     */
    private static SharedPreferenceService mInstance = null;
    private Context mAppContext;
    private SharedPreferences mPreferences;

    private SharedPreferenceService(Context c) {
        // The static instance keeps the application context, not c, so it does not hold an
        // Activity alive; getInstance also compares against this reference.
        mAppContext = c.getApplicationContext();
        mPreferences = mAppContext.getSharedPreferences("basehz", Context.MODE_PRIVATE);
    }

    /**
     * c may be null once the instance exists.
     */
    public static synchronized SharedPreferenceService getInstance(Context c) {
        // The comparison is by reference, so a non-null c from the same Application object keeps
        // the existing instance and its preferences.
        if (mInstance == null || (c != null && mInstance.mAppContext != c.getApplicationContext())) {
            mInstance = new SharedPreferenceService(c);
        }
        return mInstance;
    }

    public void put(String key, String value) {
        // commit writes to disk on the calling thread before it returns, and its boolean result is
        // discarded.
        mPreferences.edit().putString(key, value).commit();
    }

    public void put(String key, int value) {
        mPreferences.edit().putInt(key, value).commit();
    }

    public String get(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public int get(String key, int defValue) {
        // getInt throws ClassCastException if the key holds a String written by put(String,
        // String).
        return mPreferences.getInt(key, defValue);
    }

    public boolean get(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }
}

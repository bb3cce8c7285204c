/*
 * Reads go straight to the preferences file each time. Writes gather in one lazily created editor
 * that all put methods share; commit() writes that editor and drops it, so the next put opens a
 * fresh one.
 */
package com.tencent.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.common.AppContextHolder;

/**
 * A named SharedPreferences file opened through the application context. A put with
 * commitNow false stays in the one pending editor until commit() or a later put with
 * commitNow true writes it.
 */
public class SharedPrefStore {

    private final String mName;
    /**
     * Null when no write is pending; editor() creates it and commit() clears it.
     */
    private SharedPreferences.Editor mEditor;

    public SharedPrefStore(String name) {
        mName = name;
    }

    private SharedPreferences prefs() {
        // Looked up on every call, which relies on AppContextHolder.mContext being set before
        // first use.
        return AppContextHolder.mContext.getSharedPreferences(mName, Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor editor() {
        if (mEditor == null) {
            mEditor = prefs().edit();
        }
        return mEditor;
    }

    public int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public void putInt(String key, int value, boolean commitNow) {
        editor().putInt(key, value);
        if (commitNow) {
            commit();
        }
    }

    public void putLong(String key, long value, boolean commitNow) {
        editor().putLong(key, value);
        if (commitNow) {
            commit();
        }
    }

    public void putBoolean(String key, boolean value, boolean commitNow) {
        editor().putBoolean(key, value);
        if (commitNow) {
            commit();
        }
    }

    /**
     * A null value removes the key.
     */
    public void putString(String key, String value, boolean commitNow) {
        if (value == null) {
            // The removal goes through the same pending editor, so it lands together with the
            // other writes at commit.
            editor().remove(key);
        } else {
            editor().putString(key, value);
        }
        if (commitNow) {
            commit();
        }
    }

    public synchronized void commit() {
        if (mEditor != null) {
            // Writes the batch on the calling thread, then nulls the editor so a later put starts
            // a new batch instead of reusing one already committed.
            mEditor.commit();
            mEditor = null;
        }
    }
}

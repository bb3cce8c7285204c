/*
 * Serves one private SharedPreferences file through the ContentProvider calls so callers can read
 * and change settings by URI. Each call opens the file afresh through prefs(), so there is no
 * cached state in the provider. query and delete work on a single key taken from the URI, while
 * insert and update both go through store(), which writes typed values and commits them in one
 * batch. Subclasses can point the same logic at another preferences file through the protected
 * constructor.
 */
package com.tencent.qqpimsecureglobal.server.base;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.Map;

/**
 * Key-value settings served as a provider: content://ConfigProvider/&lt;key&gt; reads or deletes
 * one key (no key: all of them), insert and update store the given values. Rows are
 * (key, value), values as text.
 */
public class ConfigProvider extends ContentProvider {

    public static final String PREFS_NAME = "config";

    private final String prefsName;

    public ConfigProvider() {
        this(PREFS_NAME);
    }

    protected ConfigProvider(String prefsName) {
        this.prefsName = prefsName;
    }

    private SharedPreferences prefs() {
        // getContext() is null until the provider is attached, so the application context
        // published by QQSecureApplication is used instead.
        Context context = getContext() != null ? getContext() : QQSecureApplication.getContext();
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] { "key", "value" });
        String key = uri.getLastPathSegment();
        for (Map.Entry<String, ?> e : prefs().getAll().entrySet()) {
            if (key == null || key.equals(e.getKey())) {
                // Types are lost: a stored boolean true comes back as "true" and an int 5 as "5".
                cursor.addRow(new Object[] { e.getKey(), String.valueOf(e.getValue()) });
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return uri.getLastPathSegment() == null ? "vnd.android.cursor.dir/" + prefsName
                : "vnd.android.cursor.item/" + prefsName;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // A null or empty ContentValues makes store return 0, so insert returns null.
        return store(values) > 0 ? uri : null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // The count is the number of entries passed in, including entries that were removed
        // because their value was null.
        return store(values);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String key = uri.getLastPathSegment();
        // Unlike query, a URI without a key deletes nothing and returns 0.
        if (key == null || !prefs().contains(key)) {
            return 0;
        }
        // commit() writes synchronously, so the key is gone before delete returns 1.
        prefs().edit().remove(key).commit();
        return 1;
    }

    private int store(ContentValues values) {
        if (values == null) {
            return 0;
        }
        SharedPreferences.Editor editor = prefs().edit();
        for (Map.Entry<String, Object> e : values.valueSet()) {
            Object v = e.getValue();
            // Boolean, Integer and Long keep their type; any other non-null value is stored as its
            // toString() text, so a Float 1.5 becomes the string "1.5".
            if (v instanceof Boolean) {
                editor.putBoolean(e.getKey(), (Boolean) v);
            } else if (v instanceof Integer) {
                editor.putInt(e.getKey(), (Integer) v);
            } else if (v instanceof Long) {
                editor.putLong(e.getKey(), (Long) v);
            } else if (v == null) {
                editor.remove(e.getKey());
            } else {
                editor.putString(e.getKey(), v.toString());
            }
        }
        // A single commit applies all the edits together.
        editor.commit();
        return values.size();
    }
}

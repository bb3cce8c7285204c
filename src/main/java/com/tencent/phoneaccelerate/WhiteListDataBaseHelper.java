/*
 * Owns the one-table whitelist schema plus static helpers that run on a database the caller opens
 * and closes. Rows are keyed by package name, so a package appears at most once, and reads return
 * them in rowid order, which is insertion order.
 */
package com.tencent.phoneaccelerate;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The whitelist table: one row per package the user keeps from being stopped, with its label.
 */
public class WhiteListDataBaseHelper extends SQLiteOpenHelper {

    private static final String TABLE_NAME = "whitelist";

    private static final String COLUMN_PKG = "pkgname";

    private static final String COLUMN_NAME = "softname";

    public WhiteListDataBaseHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The PRIMARY KEY on pkgname is what makes insertItem's CONFLICT_REPLACE overwrite an
        // existing package instead of adding a second row.
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + COLUMN_PKG + " TEXT PRIMARY KEY, "
                + COLUMN_NAME + " TEXT)");
    }

    /**
     * Empty, so raising the version keeps the table as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The whitelisted package names, in the order they were added. */
    public static List<String> queryItems(SQLiteDatabase db) {
        // Copies the keys of queryEntries, so order and content match it.
        return new ArrayList<String>(queryEntries(db).keySet());
    }

    /** Package name to label, in the order they were added. */
    public static Map<String, String> queryEntries(SQLiteDatabase db) {
        Map<String, String> entries = new LinkedHashMap<String, String>();
        // Ordering by rowid gives insertion order; a replaced row gets a new rowid and so moves to
        // the end.
        Cursor cursor = db.query(TABLE_NAME, new String[] { COLUMN_PKG, COLUMN_NAME }, null, null,
                null, null, "rowid");
        while (cursor.moveToNext()) {
            // Indexes 0 and 1 follow the projection order above.
            entries.put(cursor.getString(0), cursor.getString(1));
        }
        cursor.close();
        return entries;
    }

    public static void insertItem(SQLiteDatabase db, String pkgName, String name) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_PKG, pkgName);
        values.put(COLUMN_NAME, name);
        db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static void deleteItem(SQLiteDatabase db, String pkgName) {
        // Uses a bound argument; deleting a package that is not listed changes nothing.
        db.delete(TABLE_NAME, COLUMN_PKG + "=?", new String[] { pkgName });
    }
}

/*
 * Gives the event queue its SQLite database through SQLiteOpenHelper, defining EventTable2 and its
 * companion EventTable2_Temp.
 */
package com.beldedor.db.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the event tables, and creates them again when upgrading from a version below 4.
 */
public class EventDbHelper extends SQLiteOpenHelper {

    public EventDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both statements use IF NOT EXISTS, so an upgrade from below 4 only adds missing tables
        // and keeps existing rows; from 4 up nothing changes.
        if (oldVersion < 4) {
            createTables(db);
        }
    }

    private void createTables(SQLiteDatabase db) {
        // The temp table has dataid in place of the ID key and no failtime column.
        db.execSQL("CREATE TABLE if NOT EXISTS EventTable2 ( ID INTEGER PRIMARY KEY AUTOINCREMENT, date INTEGER DEFAULT 0, failtime INTEGER DEFAULT 0, key TEXT, sendState INTEGER DEFAULT 0, value TEXT, msgKey TEXT, extra_int INTEGER DEFAULT 0, extra_text TEXT, level INTEGER DEFAULT 3)");
        db.execSQL("CREATE TABLE if NOT EXISTS EventTable2_Temp ( dataid INTEGER DEFAULT 0, date INTEGER DEFAULT 0, key TEXT, sendState INTEGER DEFAULT 0, value TEXT, msgKey TEXT, extra_int INTEGER DEFAULT 0, extra_text TEXT, level INTEGER DEFAULT 3)");
    }

    @Override
    public void close() {
        super.close();
    }
}

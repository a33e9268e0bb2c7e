/*
 * Creates the MusicSv table, keyed by a caller-supplied integer Id with no autoincrement, plus
 * name, image and an integer flag that getByFlag filters on.
 */
package com.sytarex.musictube.db;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class MusicSvTable {
    public static void createTable(SQLiteDatabase db) {
        Log.i("onCreate", "onCreate TABLE_MUSICS_ALBUM");
        db.execSQL("Create Table MusicSv(" +
                "Id integer primary key," +
                "Name text," +
                "Image text," +
                "flag integer)");
    }
}

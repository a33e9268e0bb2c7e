/*
 * Creates TopTab with an autoincrement Id_Auto key, so one Id may appear several times, and an
 * isTab column that groups rows per tab.
 */
package com.sytarex.musictube.db;

import android.database.sqlite.SQLiteDatabase;

public class TopTabTable {
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("Create Table TopTab(" +
                "Id_Auto INTEGER PRIMARY KEY AUTOINCREMENT," +
                "Id integer," +
                "Name text," +
                "Image text," +
                "author text," +
                "date text," +
                "countVideo integer," +
                "isTab integer)");
    }
}

/*
 * Creates the Country table with Id, Name and Image columns in the order CountryDao reads them.
 */
package com.sytarex.musictube.db;

import android.database.sqlite.SQLiteDatabase;

public class CountryTable {
    public static void createTable(SQLiteDatabase database) {
        database.execSQL("Create Table Country(Id integer,Name text,Image text)");
    }
}

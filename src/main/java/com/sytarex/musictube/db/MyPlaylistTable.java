/*
 * Creates MyPlaylist with an autoincrement Id_Auto key, so the Id column may repeat. This column
 * order fixes the cursor indexes 0 to 8 that MyPlaylistDao reads.
 */
package com.sytarex.musictube.db;

import android.database.sqlite.SQLiteDatabase;

public class MyPlaylistTable {
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("Create Table MyPlaylist(" +
                "Id_Auto INTEGER PRIMARY KEY AUTOINCREMENT," +
                "Id integer," +
                "Name text," +
                "Image text," +
                "playlistId text," +
                "countVideo integer," +
                "isType integer," +
                "TopId integer," +
                "chanId integer)");
    }
}

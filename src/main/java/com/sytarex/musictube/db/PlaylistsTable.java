/*
 * Creates the Playlists table with an autoincrement Id key, so inserts never collide. Its columns
 * hold name, YouTube id, image link, video count, author, update date, view count and a type value
 * that deletions filter on.
 */
package com.sytarex.musictube.db;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class PlaylistsTable {
    public static void createTable(SQLiteDatabase db) {
        Log.i("onCreate", "onCreate TABLE_MUSICS_ALBUM");
        db.execSQL("Create Table Playlists(" +
                "Id integer primary key autoincrement," +
                "Name text," +
                "YoutubeId text," +
                "LinkImage text," +
                "countVideo integer," +
                "Author text," +
                "DateUpdate text," +
                "viewCount integer," +
                "type integer)");
    }
}

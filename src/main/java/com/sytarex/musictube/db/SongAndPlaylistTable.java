/*
 * Creates SongAndPlaylist, a two-column link table with no key, so uniqueness of each pair rests
 * on the check in the insert.
 */
package com.sytarex.musictube.db;

import android.database.sqlite.SQLiteDatabase;

public class SongAndPlaylistTable {
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("Create Table SongAndPlaylist(" +
                "playlistId integer," +
                "songId text)");
    }
}

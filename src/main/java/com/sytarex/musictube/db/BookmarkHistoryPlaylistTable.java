/*
 * Creates the BookmarkHistoryPlaylist table: an autoincrement Id keys each row, and integer
 * isBookMark and isHistory columns sit beside the playlist details (name, YouTube id, image link,
 * video count, author, update date, view count and type).
 */
package com.sytarex.musictube.db;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class BookmarkHistoryPlaylistTable {
    public static void createTable(SQLiteDatabase db) {
        Log.i("onCreate", "onCreate TABLE_MUSICS_ALBUM");
        db.execSQL("Create Table BookmarkHistoryPlaylist(" +
                "Id integer primary key autoincrement," +
                "Name text," +
                "YoutubeId text," +
                "LinkImage text," +
                "isBookMark integer," +
                "isHistory integer," +
                "countVideo integer," +
                "Author text," +
                "DateUpdate text," +
                "viewCount integer," +
                "type integer)");
    }
}

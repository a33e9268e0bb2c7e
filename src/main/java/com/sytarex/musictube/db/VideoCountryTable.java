/*
 * Creates VideoCountry with no declared key. Its twelve columns, Name through cache, fix the
 * positional indexes VideoCountryDao reads, and idCountry groups songs by country.
 */
package com.sytarex.musictube.db;

import android.database.sqlite.SQLiteDatabase;

public class VideoCountryTable {
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("Create Table VideoCountry(" +
                "Name text," +
                "Singer text," +
                "Image text," +
                "youtubeId text," +
                "duration integer," +
                "ViewCount integer," +
                "likeCount integer," +
                "dislikeCount integer," +
                "rating text," +
                "idCountry integer," +
                "linkSave text," +
                "cache integer)");
    }
}

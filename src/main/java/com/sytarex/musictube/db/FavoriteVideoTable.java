/*
 * Creates the FavoriteVideo table keyed on youtubeId, so there is one row per video id;
 * FavoriteVideoDao reads columns by position, so their order here must stay as it is.
 */
package com.sytarex.musictube.db;

import android.database.sqlite.SQLiteDatabase;

public class FavoriteVideoTable {
	public static void createTable(SQLiteDatabase database) {
		database.execSQL("Create Table FavoriteVideo(Id integer,Name text,Singer text,"
				+ "Image text,youtubeId text primary key,"
				+ "isBookmark integer,isHistory integer,isMovie integer,"
				+ "years integer,duration integer,"
				+ "ViewCount integer,likeCount integer,"
				+ "dislikeCount integer,rating text,"
				+ "Category text,linkSave text,cache integer)");
	}
}

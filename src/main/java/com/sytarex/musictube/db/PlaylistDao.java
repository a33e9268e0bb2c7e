package com.sytarex.musictube.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.sytarex.musictube.classr.entry.PlaylistEntity;

public class PlaylistDao {
    private final SQLiteDatabase database;

    public PlaylistDao(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Fields go to differently named columns: description to Name, author to YoutubeId,
     * publishedDate to LinkImage, title to Author, thumbnail to DateUpdate, totalVideos to
     * viewCount, and order to type. Id autoincrements, so no conflict arises.
     */
    public long insert(PlaylistEntity PlaylistEntity) {
        ContentValues values = new ContentValues();
        values.put("Name", PlaylistEntity.getDescription());
        values.put("YoutubeId", PlaylistEntity.getAuthor());
        values.put("LinkImage", PlaylistEntity.getPublishedDate());
        values.put("countVideo", PlaylistEntity.getCount());
        values.put("Author", PlaylistEntity.getTitle());
        values.put("DateUpdate", PlaylistEntity.getThumbnail());
        values.put("viewCount", PlaylistEntity.getTotalVideos());
        values.put("type", PlaylistEntity.getOrder());
        return database.insertWithOnConflict("Playlists", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void deleteType2(){
        database.delete("Playlists", "type = 2", null);
    }

    public void deleteType3(){
        database.delete("Playlists", "type = 3", null);
    }
}

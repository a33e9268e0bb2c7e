/*
 * Inserts PlaylistEntity values into the Playlists table and deletes rows by type. Getters do not
 * match column names one to one: description fills Name, author fills YoutubeId, publishedDate
 * fills LinkImage, title fills Author, thumbnail fills DateUpdate, totalVideos fills viewCount and
 * order fills type.
 */
package com.sytarex.musictube.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.sytarex.musictube.classr.entry.PlaylistEntity;

public class PlaylistDao {
    private final SQLiteDatabase database;

    public PlaylistDao(SQLiteDatabase database) {
        this.database = database;
    }

    public long insert(PlaylistEntity playlist) {
        ContentValues values = new ContentValues();
        values.put("Name", playlist.getDescription());
        values.put("YoutubeId", playlist.getAuthor());
        values.put("LinkImage", playlist.getPublishedDate());
        values.put("countVideo", playlist.getCount());
        values.put("Author", playlist.getTitle());
        values.put("DateUpdate", playlist.getThumbnail());
        values.put("viewCount", playlist.getTotalVideos());
        values.put("type", playlist.getOrder());
        return database.insertWithOnConflict("Playlists", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * Removes every row whose type is 2. insert takes that value from the entity's order.
     */
    public void deleteType2(){
        database.delete("Playlists", "type = 2", null);
    }

    public void deleteType3(){
        database.delete("Playlists", "type = 3", null);
    }
}

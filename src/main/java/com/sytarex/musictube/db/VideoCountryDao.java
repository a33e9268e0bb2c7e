/*
 * Keeps per-country song lists in the VideoCountry table. insert stores a SongEntity under the
 * given country id, and getByCountry rebuilds entities by column position in the table's declared
 * order. updateCache rewrites the source and version, stored as linkSave and cache, on every row
 * with a given YouTube id.
 */
package com.sytarex.musictube.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sytarex.musictube.classr.entry.SongEntity;

import java.util.ArrayList;

public class VideoCountryDao {
    private final SQLiteDatabase database;

    public VideoCountryDao(SQLiteDatabase database) {
        this.database = database;
    }

    public long insert(SongEntity song, int cid) {
        ContentValues values = new ContentValues();
        values.put("Name", song.getName());
        values.put("Singer", song.getSinger());
        values.put("Image", song.getImage());
        values.put("youtubeId", song.getYoutubeId());
        values.put("duration", song.getDuration());
        values.put("ViewCount", song.getViewCount());
        values.put("likeCount", song.getLikeCount());
        values.put("dislikeCount", song.getDislikeCount());
        values.put("rating", song.getRating());
        values.put("idCountry", cid);
        values.put("linkSave", song.getSource());
        values.put("cache", song.getVersion());
        // The table declares no key or unique column, so CONFLICT_IGNORE has nothing to collide
        // on, and saving the same song twice for one country yields two rows.
        return database.insertWithOnConflict("VideoCountry", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public ArrayList<SongEntity> getByCountry(int cid) {
        ArrayList<SongEntity> arrayList = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Rows come back in SQLite's own order. Any exception stops reading and returns what
            // was collected, possibly an empty list.
            String query = "SELECT * FROM VideoCountry WHERE idCountry = " + cid;
            cursor = database.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    SongEntity item = new SongEntity();
                    // Indexes follow VideoCountryTable's declared column order, so adding or
                    // reordering a column there shifts every index here.
                    item.setName(cursor.getString(0));
                    item.setSinger(cursor.getString(1));
                    item.setImage(cursor.getString(2));
                    item.setYoutubeId(cursor.getString(3));
                    item.setDuration(cursor.getInt(4));
                    item.setViewCount(cursor.getInt(5));
                    item.setLikeCount(cursor.getInt(6));
                    item.setDislikeCount(cursor.getInt(7));
                    item.setRating(cursor.getString(8));
                    // column 9 is idCountry
                    item.setSource(cursor.getString(10));
                    item.setVersion(cursor.getInt(11));
                    arrayList.add(item);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return arrayList;
    }

    public int updateCache(SongEntity song) {
        ContentValues values = new ContentValues();
        values.put("linkSave", song.getSource());
        values.put("cache", song.getVersion());

        // Matches on youtubeId alone, so a song stored under several countries gets the new
        // linkSave and cache in every copy. The result counts those rows.
        return database.update("VideoCountry", values, "youtubeId = ?",
                new String[] { String.valueOf(song.getYoutubeId()) });
    }

    public boolean existsByYoutubeId(String youtubeId) {
        String query = "SELECT * FROM FavoriteVideo where youtubeId like ?";
        Cursor cursor = database.rawQuery(query, new String[] { "%" + youtubeId + "%" });
        int count = cursor.getCount();
        cursor.close();
        if (count > 0) {
            return true;
        } else {
            return false;
        }
    }
}

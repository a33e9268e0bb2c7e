/*
 * Maps SongEntity objects to rows of the FavoriteVideo table and back. One row per youtubeId holds
 * the bookmark order, the history order and the cached-file link. Each update method rewrites a
 * few of those columns in place, matched by youtubeId, while the read methods rebuild entities by
 * reading columns by position in table order. Bookmarks and history are the same rows, told apart
 * by isBookmark or isHistory being greater than zero.
 */
package com.sytarex.musictube.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.sytarex.musictube.classr.entry.SongEntity;

import java.util.ArrayList;

public class FavoriteVideoDao {
    private final SQLiteDatabase database;
    Context context;
    public FavoriteVideoDao(SQLiteDatabase database, Context context) {
        this.database = database;
        this.context = context;
    }

    /**
     * Several columns take differently named fields: isBookmark from position, isHistory from
     * rank, isMovie from score, years from commentCount, Category from url, linkSave from source
     * and cache from version. The read methods apply the reverse mapping.
     */
    public long insert(SongEntity songEntity) {
        ContentValues values = new ContentValues();

        values.put("Id", songEntity.getId());
        values.put("Name", songEntity.getName());
        values.put("Singer", songEntity.getSinger());
        values.put("Image", songEntity.getImage());
        values.put("youtubeId", songEntity.getYoutubeId());
        values.put("isBookmark", songEntity.getPosition());
        values.put("isHistory", songEntity.getRank());
        values.put("isMovie", songEntity.getScore());
        values.put("years", songEntity.getCommentCount());
        values.put("duration", songEntity.getDuration());
        values.put("ViewCount", songEntity.getViewCount());
        values.put("likeCount", songEntity.getLikeCount());
        values.put("dislikeCount", songEntity.getDislikeCount());
        values.put("rating", songEntity.getRating());
        values.put("Category", songEntity.getUrl());
        values.put("linkSave", songEntity.getSource());
        values.put("cache", songEntity.getVersion());

        // youtubeId is the primary key, so inserting a video that is already stored leaves the old
        // row untouched and returns -1 instead of a row id.
        return database.insertWithOnConflict("FavoriteVideo", null,
                values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public ArrayList<SongEntity> getBookmarks() {
        ArrayList<SongEntity> ls = new ArrayList<SongEntity>();
        Cursor c = null;
        try {
            // Higher isBookmark values come first; rows with 0 or a negative value are not
            // bookmarks and are left out.
            String selectQuery = "SELECT * FROM FavoriteVideo WHERE isBookmark > 0 ORDER BY isBookmark DESC";
            c = database.rawQuery(selectQuery, null);
            // An empty result gives an empty list; any exception while reading returns what was
            // collected so far, and finally closes the cursor.
            if (c.moveToFirst()) {
                do {
                    SongEntity songEntity = new SongEntity();
                    // Indexes 0 to 16 follow the column order in FavoriteVideoTable, so reordering
                    // the table breaks every read here.
                    songEntity.setId(c.getInt(0));
                    songEntity.setName(c.getString(1));
                    songEntity.setSinger(c.getString(2));
                    songEntity.setImage(c.getString(3));
                    songEntity.setYoutubeId(c.getString(4));
                    songEntity.setPosition(c.getInt(5));
                    songEntity.setRank(c.getInt(6));
                    songEntity.setScore(c.getInt(7));
                    songEntity.setCommentCount(c.getInt(8));
                    songEntity.setDuration(c.getInt(9));
                    songEntity.setViewCount(c.getInt(10));
                    songEntity.setLikeCount(c.getInt(11));
                    songEntity.setDislikeCount(c.getInt(12));
                    songEntity.setRating(c.getString(13));
                    songEntity.setUrl(c.getString(14));
                    songEntity.setSource(c.getString(15));
                    songEntity.setVersion(c.getInt(16));
                    ls.add(songEntity);
                } while (c.moveToNext());
            }
        } catch (Exception e) {

        } finally {
            if (c != null) {
                c.close();
            }
        }
        return ls;
    }

    public ArrayList<SongEntity> getHistory() {
        ArrayList<SongEntity> ls = new ArrayList<SongEntity>();
        Cursor c = null;
        try {
            // Same selection as getBookmarks but on isHistory, so larger values come first, for
            // example rank 5 before rank 2.
            String selectQuery = "SELECT * FROM FavoriteVideo WHERE isHistory > 0 ORDER BY isHistory DESC";
            c = database.rawQuery(selectQuery, null);
            if (c.moveToFirst()) {
                do {
                    SongEntity songEntity = new SongEntity();
                    songEntity.setId(c.getInt(0));
                    songEntity.setName(c.getString(1));
                    songEntity.setSinger(c.getString(2));
                    songEntity.setImage(c.getString(3));
                    songEntity.setYoutubeId(c.getString(4));
                    songEntity.setPosition(c.getInt(5));
                    songEntity.setRank(c.getInt(6));
                    songEntity.setScore(c.getInt(7));
                    songEntity.setCommentCount(c.getInt(8));
                    songEntity.setDuration(c.getInt(9));
                    songEntity.setViewCount(c.getInt(10));
                    songEntity.setLikeCount(c.getInt(11));
                    songEntity.setDislikeCount(c.getInt(12));
                    songEntity.setRating(c.getString(13));
                    songEntity.setUrl(c.getString(14));
                    songEntity.setSource(c.getString(15));
                    songEntity.setVersion(c.getInt(16));
                    ls.add(songEntity);
                } while (c.moveToNext());
            }
        } catch (Exception e) {

        } finally {
            if (c != null) {
                c.close();
            }
        }
        return ls;
    }

    public ArrayList<SongEntity> getByPlaylist(int id) {
        ArrayList<SongEntity> ls = new ArrayList<SongEntity>();
        Cursor c = null;
        try {
            // The join keeps only stored videos whose youtubeId appears as songId for this
            // playlist; a video linked to no playlist, or absent from FavoriteVideo, is not
            // returned.
            String selectQuery = "SELECT * FROM FavoriteVideo INNER JOIN SongAndPlaylist ON youtubeId = songId WHERE playlistId = " + id;
            c = database.rawQuery(selectQuery, null);
            if (c.moveToFirst()) {
                do {
                    SongEntity songEntity = new SongEntity();
                    songEntity.setId(c.getInt(0));
                    songEntity.setName(c.getString(1));
                    songEntity.setSinger(c.getString(2));
                    songEntity.setImage(c.getString(3));
                    songEntity.setYoutubeId(c.getString(4));
                    songEntity.setPosition(c.getInt(5));
                    songEntity.setRank(c.getInt(6));
                    songEntity.setScore(c.getInt(7));
                    songEntity.setCommentCount(c.getInt(8));
                    songEntity.setDuration(c.getInt(9));
                    songEntity.setViewCount(c.getInt(10));
                    songEntity.setLikeCount(c.getInt(11));
                    songEntity.setDislikeCount(c.getInt(12));
                    songEntity.setRating(c.getString(13));
                    songEntity.setUrl(c.getString(14));
                    songEntity.setSource(c.getString(15));
                    songEntity.setVersion(c.getInt(16));
                    // With SELECT * over the join, indexes 0 to 16 are FavoriteVideo's columns and
                    // index 17 is the first SongAndPlaylist column, which is read into
                    // favoriteCount.
                    songEntity.setFavoriteCount(c.getInt(17));
                    ls.add(songEntity);
                } while (c.moveToNext());
            }
        } catch (Exception e) {

        } finally {
            if (c != null) {
                c.close();
            }
        }
        return ls;
    }

    public int updateHistory(SongEntity songEntity) {
        ContentValues values = new ContentValues();
        Log.e("FavoriteVideoDao", "updateHistory()----> : ");
        // Writes only isHistory and cache, and other columns keep their stored values. Returns the
        // number of rows changed, which is 0 when the video was never inserted.
        values.put("isHistory", songEntity.getRank());
        values.put("cache", songEntity.getVersion());

        return database.update("FavoriteVideo", values,
                "youtubeId = ?", new String[]{String.valueOf(songEntity.getYoutubeId())});
    }

    public int updateLink(SongEntity songEntity) {
        ContentValues values = new ContentValues();

        // Stores the playback source and the cache flag together, so the next findByYoutubeId
        // returns them as a pair.
        values.put("linkSave", songEntity.getSource());
        values.put("cache", songEntity.getVersion());

        return database.update("FavoriteVideo", values,
                "youtubeId = ?", new String[]{String.valueOf(songEntity.getYoutubeId())});
    }

    public int updateBookmark(SongEntity songEntity) {
        ContentValues values = new ContentValues();
        Log.e("FavoriteVideoDao", "updateBookmark()----> : " + songEntity.getYoutubeId());

        // A position of 0 or less takes the video out of getBookmarks without deleting the row.
        values.put("isBookmark", songEntity.getPosition());
        return database.update("FavoriteVideo", values,
                "youtubeId = ?", new String[]{String.valueOf(songEntity.getYoutubeId())});
    }

    public SongEntity findByYoutubeId(String youtubeId) {
        SongEntity songEntity = new SongEntity();
        Cursor c = null;
        try {
            // LIKE with % on both sides matches any youtubeId that contains the argument, and only
            // the first matching row is used.
            String selectQuery = "SELECT * FROM FavoriteVideo where youtubeId like ?";
            c = database.rawQuery(selectQuery, new String[]{"%" + youtubeId + "%"});
            if (c.moveToFirst()) {
                // Columns are passed in the order the SongEntity constructor takes them, which
                // differs from table order for indexes 8 to 12; the literal 0 fills an argument
                // that has no column.
                songEntity = new SongEntity(c.getInt(0), c.getString(1),
                        c.getString(2), c.getString(3), c.getString(4),
                        c.getInt(5), c.getInt(6), c.getInt(7), c.getInt(10),
                        c.getInt(11), c.getInt(12), c.getInt(8),
                        c.getInt(9), c.getString(13), 0, c.getString(14),
                        c.getString(15), c.getInt(16));
                c.close();
            }
        } catch (Exception e) {

        } finally {
            if (c != null) {
                c.close();
            }
        }
        // No match or a read error returns a blank SongEntity, never null.
        return songEntity;
    }
}

/*
 * Reads and writes playlist rows in the MyPlaylist table, reusing VideoEntity as the carrier:
 * order holds Id_Auto, id holds Id, author holds Image, thumbnail holds playlistId, duration holds
 * countVideo, viewCount holds isType, likeCount holds TopId and dislikeCount holds chanId. Every
 * reader maps cursor columns by position in the table's declared order, so the table's column list
 * and these indexes must change together. Single-row lookups return a new empty VideoEntity when
 * no row matches. The exists checks rebuild the first matching row and compare it with the
 * arguments. deleteById also clears the playlist's SongAndPlaylist links.
 */
package com.sytarex.musictube.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sytarex.musictube.classr.entry.VideoEntity;

import java.util.ArrayList;

public class MyPlaylistDao {
    private final SQLiteDatabase database;

    public MyPlaylistDao(SQLiteDatabase database) {
        this.database = database;
    }

    public void deleteById(int id) {
        try {
            // Deletes every MyPlaylist row with this Id, then every SongAndPlaylist link whose
            // playlistId matches. Any exception from either delete is dropped and nothing is
            // returned.
            database.delete("MyPlaylist", "Id = " + id, null);
            database.delete("SongAndPlaylist", "playlistId = " + id, null);
        } catch (Exception e) {

        }
    }

    /**
     * Id_Auto is generated and no other column is unique, so a repeated Id adds another row rather
     * than being ignored. Example: id 7, name "Road", author "img.png", duration 3 is stored as Id
     * 7, Name "Road", Image "img.png", countVideo 3.
     */
    public long insert(VideoEntity item) {
        ContentValues values = new ContentValues();
        values.put("Id", item.getId());
        values.put("Name", item.getName());
        values.put("Image", item.getAuthor());
        values.put("playlistId", item.getThumbnail());
        values.put("countVideo", item.getDuration());
        values.put("isType", item.getViewCount());
        values.put("TopId", item.getLikeCount());
        values.put("chanId", item.getDislikeCount());
        return database.insertWithOnConflict("MyPlaylist", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public ArrayList<VideoEntity> getUserPlaylists() {
        ArrayList<VideoEntity> arrayList = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Keeps only rows with TopId = 0 and chanId = 0, together with the playlistId
            // condition, sorted by Id descending so larger Ids come first. On an exception the
            // rows read so far are returned.
            String query = "SELECT * FROM MyPlaylist WHERE playlistId = \"\" AND TopId = 0 AND chanId = 0 ORDER BY Id DESC";
            cursor = database.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    VideoEntity item = new VideoEntity();
                    item.setOrder(cursor.getInt(0));
                    item.setId(cursor.getInt(1));
                    item.setName(cursor.getString(2));
                    item.setAuthor(cursor.getString(3));
                    item.setThumbnail(cursor.getString(4));
                    item.setDuration(cursor.getInt(5));
                    item.setViewCount(cursor.getInt(6));
                    item.setLikeCount(cursor.getInt(7));
                    item.setDislikeCount(cursor.getInt(8));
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

    public ArrayList<VideoEntity> getAll() {
        ArrayList<VideoEntity> arrayList = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Uses the same column mapping as getUserPlaylists but applies no filter, so rows tied
            // to a nonzero TopId or chanId are included too.
            String query = "SELECT * FROM MyPlaylist ORDER BY Id DESC";
            cursor = database.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    VideoEntity item = new VideoEntity();
                    item.setOrder(cursor.getInt(0));
                    item.setId(cursor.getInt(1));
                    item.setName(cursor.getString(2));
                    item.setAuthor(cursor.getString(3));
                    item.setThumbnail(cursor.getString(4));
                    item.setDuration(cursor.getInt(5));
                    item.setViewCount(cursor.getInt(6));
                    item.setLikeCount(cursor.getInt(7));
                    item.setDislikeCount(cursor.getInt(8));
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

    public int updateDetails(VideoEntity item) {
        ContentValues values = new ContentValues();
        values.put("Name", item.getName());
        values.put("Image", item.getAuthor());
        values.put("countVideo", item.getDuration());

        // Matches on Id, which is not unique, so every row sharing the id is updated. The return
        // value is the number of rows changed, and 0 means no row matched.
        return database.update("MyPlaylist", values, "Id = ?",
                new String[] { String.valueOf(item.getId()) });
    }

    /**
     * Narrower update: only Image (from author) and countVideo (from duration) change, so the
     * stored Name is kept.
     */
    public int updateImageAndCount(VideoEntity item) {
        ContentValues values = new ContentValues();
        values.put("Image", item.getAuthor());
        values.put("countVideo", item.getDuration());

        return database.update("MyPlaylist", values, "Id = ?",
                new String[] { String.valueOf(item.getId()) });
    }

    /**
     * Only Image changes, taken from the entity's author field.
     */
    public int updateImage(VideoEntity item) {
        ContentValues values = new ContentValues();
        values.put("Image", item.getAuthor());

        return database.update("MyPlaylist", values, "Id = ?",
                new String[] { String.valueOf(item.getId()) });
    }

    /**
     * Only countVideo changes, taken from the entity's duration field. The result counts the rows
     * with that Id.
     */
    public int updateCountVideo(VideoEntity item) {
        ContentValues values = new ContentValues();
        values.put("countVideo", item.getDuration());

        return database.update("MyPlaylist", values, "Id = ?",
                new String[] { String.valueOf(item.getId()) });
    }

    public VideoEntity getById(int id) {
        VideoEntity playlist = new VideoEntity();
        Cursor cursor = null;
        try {
            // id is an int, so it is concatenated into the SQL. The first matching row fills the
            // nine-argument constructor in column order. With no match or an exception, the
            // VideoEntity created above is returned, so the result is never null.
            String query = "SELECT * FROM MyPlaylist where Id = " + id;
            cursor = database.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                playlist = new VideoEntity(
                        cursor.getInt(0),
                        cursor.getInt(1),
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getString(4),
                        cursor.getInt(5),
                        cursor.getInt(6),
                        cursor.getInt(7),
                        cursor.getInt(8)
                );
                cursor.close();
            }
        } catch (Exception ex) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return playlist;
    }

    public VideoEntity getByNameAndTopId(String name, int topId) {
        VideoEntity playlist = new VideoEntity();
        Cursor cursor = null;
        try {
            // topId is concatenated as an int while name is bound as a parameter. Only the first
            // row with this TopId and exact Name is used, and an empty VideoEntity comes back when
            // none matches.
            String query = "SELECT * FROM MyPlaylist where TopId = "
                    + topId
                    + " AND Name = ?";
            cursor = database.rawQuery(query, new String[] { String.valueOf(name) });
            if (cursor.moveToFirst()) {
                playlist = new VideoEntity(
                        cursor.getInt(0),
                        cursor.getInt(1),
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getString(4),
                        cursor.getInt(5),
                        cursor.getInt(6),
                        cursor.getInt(7),
                        cursor.getInt(8)
                );
                cursor.close();
            }
        } catch (Exception ex) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return playlist;
    }

    public VideoEntity getByNameAndChanId(String name, int chanId) {
        VideoEntity playlist = new VideoEntity();
        Cursor cursor = null;
        try {
            // Same as getByNameAndTopId, but filters on chanId instead of TopId.
            String query = "SELECT * FROM MyPlaylist where chanId = "
                    + chanId
                    + " AND Name = ?";
            cursor = database.rawQuery(query, new String[] { String.valueOf(name) });
            if (cursor.moveToFirst()) {
                playlist = new VideoEntity(
                        cursor.getInt(0),
                        cursor.getInt(1),
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getString(4),
                        cursor.getInt(5),
                        cursor.getInt(6),
                        cursor.getInt(7),
                        cursor.getInt(8)
                );
                cursor.close();
            }
        } catch (Exception ex) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return playlist;
    }

    public boolean existsByName(String name) {
        VideoEntity playlist = new VideoEntity();
        // Name is bound as a parameter. The result is true when the first row found has a Name
        // equal to the argument.
        String query = "SELECT * FROM MyPlaylist where Name = ?";
        Cursor cursor = database.rawQuery(query, new String[] { String.valueOf(name) });

        if (cursor.moveToFirst()) {
            playlist = new VideoEntity(
                    cursor.getInt(0),
                    cursor.getInt(1),
                    cursor.getString(2),
                    cursor.getString(3),
                    cursor.getString(4),
                    cursor.getInt(5),
                    cursor.getInt(6),
                    cursor.getInt(7),
                    cursor.getInt(8)
            );
        }
        cursor.close();

        if (playlist.getName().equals(name)) {
            return true;
        } else {
            return false;
        }
    }

    public boolean existsByNameAndTopId(String name, int topId) {
        VideoEntity playlist = new VideoEntity();
        // The SQL already filters on both TopId and Name. The check below compares the Name and
        // the TopId read back through likeCount, so a found row passes both comparisons.
        String query = "SELECT * FROM MyPlaylist where TopId = "
                + topId
                + " AND Name = ?";
        Cursor cursor = database.rawQuery(query, new String[] { String.valueOf(name) });

        if (cursor.moveToFirst()) {
            playlist = new VideoEntity(
                    cursor.getInt(0),
                    cursor.getInt(1),
                    cursor.getString(2),
                    cursor.getString(3),
                    cursor.getString(4),
                    cursor.getInt(5),
                    cursor.getInt(6),
                    cursor.getInt(7),
                    cursor.getInt(8)
            );
        }
        cursor.close();

        if (playlist.getName().equals(name) && playlist.getLikeCount() == topId) {
            return true;
        } else {
            return false;
        }
    }

    public boolean existsByNameAndChanId(String name, int chanId) {
        VideoEntity playlist = new VideoEntity();
        // Same as existsByNameAndTopId, but matches chanId, which is read back through
        // dislikeCount.
        String query = "SELECT * FROM MyPlaylist where chanId = "
                + chanId
                + " AND Name = ?";
        Cursor cursor = database.rawQuery(query, new String[] { String.valueOf(name) });

        if (cursor.moveToFirst()) {
            playlist = new VideoEntity(
                    cursor.getInt(0),
                    cursor.getInt(1),
                    cursor.getString(2),
                    cursor.getString(3),
                    cursor.getString(4),
                    cursor.getInt(5),
                    cursor.getInt(6),
                    cursor.getInt(7),
                    cursor.getInt(8)
            );
        }
        cursor.close();

        if (playlist.getName().equals(name) && playlist.getDislikeCount() == chanId) {
            return true;
        } else {
            return false;
        }
    }
}

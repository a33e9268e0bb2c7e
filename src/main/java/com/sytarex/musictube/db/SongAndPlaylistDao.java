/*
 * Maintains playlist-to-song links in SongAndPlaylist, using IdNameEntity with id as playlistId
 * and name as songId. insert adds a pair unless the same pair is already stored, and delete
 * removes a pair. exists reads the first matching row back and compares both parts with the
 * arguments.
 */
package com.sytarex.musictube.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.sytarex.musictube.classr.entry.IdNameEntity;

public class SongAndPlaylistDao {
    private final SQLiteDatabase database;

    public SongAndPlaylistDao(SQLiteDatabase database) {
        this.database = database;
    }

    public void insert(IdNameEntity idNameEntity) {
        // Adds the pair only when it is not stored yet
        String INSERT = "INSERT INTO SongAndPlaylist SELECT " + idNameEntity.getId() + ", ?" +
                " WHERE NOT EXISTS(SELECT * FROM SongAndPlaylist WHERE playlistId = " + idNameEntity.getId()
                + " AND songId = ?)";
        // Both placeholders bind the song id: the first supplies the inserted songId and the
        // second feeds the NOT EXISTS check. Example: id 4 and name "xYz" insert (4, "xYz") once,
        // and a second call finds that row and inserts nothing.
        database.execSQL(INSERT, new Object[] { String.valueOf(idNameEntity.getName()),
                String.valueOf(idNameEntity.getName()) });
    }

    public void delete(IdNameEntity idNameEntity) {
        Log.e("SongAndPlayListDao", "deleteSongFromPlaylist()----> : " + idNameEntity.getId()
                + "<====>>>>>" + idNameEntity.getName());
        try {
            // Removes every row matching both playlistId and songId. Any exception is dropped.
            database.delete("SongAndPlaylist", "playlistId = " + idNameEntity.getId()
                    + " AND songId = ?", new String[] { String.valueOf(idNameEntity.getName()) });
        } catch (Exception e) {

        }
    }

    public boolean exists(int playlistId, String youtubeId) {
        IdNameEntity idNameEntity = new IdNameEntity();
        // playlistId is concatenated as an int and youtubeId is bound. The result is true when the
        // first matching row equals both arguments.
        String query = "SELECT * FROM SongAndPlaylist WHERE playlistId = " + playlistId
                + " AND songId = ?";
        Cursor cursor = database.rawQuery(query, new String[] { String.valueOf(youtubeId) });
        if (cursor.moveToFirst()) {
            idNameEntity = new IdNameEntity(
                    cursor.getInt(0),
                    cursor.getString(1)
            );
        }
        cursor.close();

        if (idNameEntity.getId() == playlistId && idNameEntity.getName().equals(youtubeId)) {
            return true;
        } else {
            return false;
        }
    }
}

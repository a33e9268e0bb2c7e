/*
 * Writes a list of PlaylistEntity objects into the Playlists table through PlaylistDao. Every
 * insert is issued between DatabaseManager.beginTransaction and endTransaction, so the batch runs
 * as one unit against the database from DatabaseManager.getDatabase.
 */
package com.sytarex.musictube.db;

import android.content.Context;

import java.util.List;

import com.sytarex.musictube.classr.entry.PlaylistEntity;

public class PlaylistBatchSaver {
    private Context context;

    public PlaylistBatchSaver(Context context) {
        this.context = context;
    }

    public void saveAll(List<PlaylistEntity> playlists) {
        PlaylistDao playlistDao = new PlaylistDao(DatabaseManager.getDatabase(context));
        DatabaseManager.beginTransaction();
        for (int i = 0; i < playlists.size(); i++) {
            PlaylistEntity playlist = playlists.get(i);
            playlistDao.insert(playlist);
        }
        DatabaseManager.endTransaction();
    }

}

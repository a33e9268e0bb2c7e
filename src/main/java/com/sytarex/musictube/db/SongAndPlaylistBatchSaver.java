/*
 * Adds a list of playlist-song pairs to SongAndPlaylist through SongAndPlaylistDao, running every
 * insert between DatabaseManager.beginTransaction and endTransaction. Each entry's id is the
 * playlist and its name is the song id, and pairs already stored are skipped.
 */
package com.sytarex.musictube.db;

import android.content.Context;

import java.util.List;

import com.sytarex.musictube.classr.entry.IdNameEntity;

public class SongAndPlaylistBatchSaver {
    private Context context;

    public SongAndPlaylistBatchSaver(Context context) {
        this.context = context;
    }

    public void saveAll(List<IdNameEntity> entries) {
        SongAndPlaylistDao dao = new SongAndPlaylistDao(DatabaseManager.getDatabase(context));
        DatabaseManager.beginTransaction();
        for (int i = 0; i < entries.size(); i++) {
            IdNameEntity entry = entries.get(i);
            dao.insert(entry);
        }
        DatabaseManager.endTransaction();
    }

}

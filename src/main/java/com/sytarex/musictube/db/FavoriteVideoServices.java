/*
 * Wraps FavoriteVideoDao for callers that hold only a Context: each method builds a fresh dao on
 * the shared DatabaseManager connection and delegates one call. Batch inserts run inside a single
 * transaction, and two checks turn the dao's substring lookup into yes or no answers about
 * bookmarking and presence.
 */
package com.sytarex.musictube.db;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.sytarex.musictube.classr.entry.SongEntity;

import java.util.ArrayList;
import java.util.List;

public class FavoriteVideoServices {
    private Context context;

    public FavoriteVideoServices(Context context) {
        this.context = context;
    }

    public void insertAll(List<SongEntity> songs) {
        FavoriteVideoDao dao = new FavoriteVideoDao(DatabaseManager.getDatabase(context), context);
        // getDatabase already ran when the dao was built above, so the handle exists before the
        // transaction starts; rows whose youtubeId is already stored are skipped by the dao's
        // ignore-on-conflict insert.
        DatabaseManager.beginTransaction();
        for (int i = 0; i < songs.size(); i++) {
            SongEntity songEntity = songs.get(i);
            dao.insert(songEntity);
        }
        DatabaseManager.endTransaction();
    }

    public ArrayList<SongEntity> getBookmarks() {
        FavoriteVideoDao dao = new FavoriteVideoDao(DatabaseManager.getDatabase(context), context);
        return dao.getBookmarks();
    }

    public ArrayList<SongEntity> getHistory() {
        FavoriteVideoDao dao = new FavoriteVideoDao(DatabaseManager.getDatabase(context), context);
        return dao.getHistory();
    }

    public void addHistory(SongEntity songEntity) {
        FavoriteVideoDao dao = new FavoriteVideoDao(DatabaseManager.getDatabase(context), context);
        // Only updates an existing row, so a video not yet stored gets no history.
        dao.updateHistory(songEntity);
    }

    public void updateBookmark(SongEntity songEntity) {
        Log.e("FavoriteVideoServices", "updateBookmark()----> : ");
        FavoriteVideoDao dao = new FavoriteVideoDao(DatabaseManager.getDatabase(context), context);
        dao.updateBookmark(songEntity);
    }

    public void updateLink(SongEntity songEntity) {
        Log.e("FavoriteVideoServices", "updateBookmark()----> : ");
        FavoriteVideoDao dao = new FavoriteVideoDao(DatabaseManager.getDatabase(context), context);
        dao.updateLink(songEntity);
    }

    public boolean isBookmarked(String youtubeId) {

        FavoriteVideoDao dao = new FavoriteVideoDao(DatabaseManager.getDatabase(context), context);
        SongEntity songEntity = dao.findByYoutubeId(youtubeId);
        // Bookmarked means the found row has an id and a positive isBookmark value, which the dao
        // reads into position.
        if (!TextUtils.isEmpty(songEntity.getYoutubeId()) &&
                songEntity.getPosition() > 0) {
            return true;
        } else {
            return false;
        }
    }

    public boolean exists(String youtubeId) {
        FavoriteVideoDao dao = new FavoriteVideoDao(DatabaseManager.getDatabase(context), context);
        SongEntity songEntity = dao.findByYoutubeId(youtubeId);
        // The equals check is needed because findByYoutubeId matches by substring: a lookup for
        // "ab" can return the row for "xaby".
        if (!TextUtils.isEmpty(songEntity.getYoutubeId()) &&
                songEntity.getYoutubeId().equals(youtubeId)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Never null. It returns an empty SongEntity when no row matches.
     */
    public SongEntity getByYoutubeId(String youtubeId) {
        FavoriteVideoDao dao = new FavoriteVideoDao(DatabaseManager.getDatabase(context), context);
        return dao.findByYoutubeId(youtubeId);
    }

}

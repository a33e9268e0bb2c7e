/*
 * Stores and reads ChartEntity items through MusicSvDao on the shared database. insertAll writes
 * the whole list inside one DatabaseManager transaction, hasItems asks the dao whether any exist,
 * and getItems returns those matching the given flag id.
 */
package com.sytarex.musictube.db;

import android.content.Context;

import com.sytarex.musictube.classr.entry.ChartEntity;

import java.util.ArrayList;
import java.util.List;

public class PlaylistServices {
    private Context context;

    public PlaylistServices(Context context) {
        this.context = context;
    }

    public void insertAll(List<ChartEntity> playlists) {
        MusicSvDao dao = new MusicSvDao(DatabaseManager.getDatabase(context));
        // getDatabase ran while the dao was built, so the transaction starts on an open handle.
        DatabaseManager.beginTransaction();
        for (int i = 0; i < playlists.size(); i++) {
            ChartEntity obj = playlists.get(i);
            dao.insert(obj);
        }
        DatabaseManager.endTransaction();
    }

    public Boolean hasItems() {
        MusicSvDao dao = new MusicSvDao(DatabaseManager.getDatabase(context));
        return dao.hasAny();
    }

    public ArrayList<ChartEntity> getItems(int flagId) {
        MusicSvDao dao = new MusicSvDao(DatabaseManager.getDatabase(context));
        return dao.getByFlag(flagId);
    }
}

/*
 * Saves and loads SongEntity lists for a country id through VideoCountryDao, building a fresh DAO
 * on DatabaseManager's database for each call. saveAll stamps every song with idCountry and
 * inserts them between beginTransaction and endTransaction. loadByCountry returns the songs stored
 * under that id.
 */
package com.sytarex.musictube.db;

import android.content.Context;

import com.sytarex.musictube.classr.entry.SongEntity;

import java.util.ArrayList;
import java.util.List;

public class SongRepository {
    private Context context;

    public SongRepository(Context context) {
        this.context = context;
    }

    public void saveAll(List<SongEntity> musics, int idCountry) {
        VideoCountryDao dao = new VideoCountryDao(DatabaseManager.getDatabase(context));
        DatabaseManager.beginTransaction();
        for (int i = 0; i < musics.size(); i++) {
            SongEntity song = musics.get(i);
            dao.insert(song, idCountry);
        }
        DatabaseManager.endTransaction();
    }

    public ArrayList<SongEntity> loadByCountry(int idCountry) {
        VideoCountryDao dao = new VideoCountryDao(DatabaseManager.getDatabase(context));
        return dao.getByCountry(idCountry);
    }

}

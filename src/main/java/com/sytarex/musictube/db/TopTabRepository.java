/*
 * Wraps TopTabDao for callers holding a Context. saveAll clears a tab and refills it between
 * DatabaseManager.beginTransaction and endTransaction, and getByTab reads that tab back. Each call
 * builds a new DAO on the database handle from DatabaseManager.
 */
package com.sytarex.musictube.db;

import android.content.Context;

import com.sytarex.musictube.classr.entry.GenreEntity;

import java.util.ArrayList;
import java.util.List;

public class TopTabRepository {
    private Context context;

    public TopTabRepository(Context context) {
        this.context = context;
    }

    /**
     * Replaces the rows of tabId with all items in one transaction.
     */
    public void saveAll(List<GenreEntity> items, int tabId) {
        TopTabDao itemDao = new TopTabDao(DatabaseManager.getDatabase(context));
        DatabaseManager.beginTransaction();
        // Deleting first makes the tab hold exactly the new list. Without it, repeated saves would
        // stack rows, because Id_Auto keeps inserts from colliding.
        itemDao.deleteByTab(tabId);
        for (int i = 0; i < items.size(); i++) {
            GenreEntity item = items.get(i);
            itemDao.insert(item, tabId);
        }
        DatabaseManager.endTransaction();
    }

    public ArrayList<GenreEntity> getByTab(int tabId) {
        TopTabDao dao = new TopTabDao(DatabaseManager.getDatabase(context));
        return dao.getByTab(tabId);
    }
}

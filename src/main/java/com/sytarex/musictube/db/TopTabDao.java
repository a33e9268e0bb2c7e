/*
 * Stores GenreEntity items in the TopTab table grouped by an integer tab id and reads them back
 * per tab. Callers replace a tab's contents by deleting its rows and inserting again, as
 * TopTabRepository does. Reads map columns 1 to 6 by position and skip Id_Auto and isTab.
 */
package com.sytarex.musictube.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sytarex.musictube.classr.entry.GenreEntity;

import java.util.ArrayList;

public class TopTabDao {
    private final SQLiteDatabase database;

    public TopTabDao(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * tabId records which tab the row belongs to. Id_Auto is the key, so a repeated Id under the
     * same tab adds another row.
     */
    public long insert(GenreEntity item, int tabId) {
        ContentValues values = new ContentValues();
        values.put("Id", item.getId());
        values.put("Name", item.getName());
        values.put("Image", item.getImage());
        values.put("author", item.getAuthor());
        values.put("date", item.getPublishedDate());
        values.put("countVideo", item.getTotalVideos());
        values.put("isTab", tabId);
        return database.insertWithOnConflict("TopTab", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public int deleteByTab(int tabId) {
        // Returns the number of rows removed, which is 0 for a tab with no rows.
        return database.delete("TopTab", "isTab = ?", new String[] { String.valueOf(tabId) });
    }

    public ArrayList<GenreEntity> getByTab(int tabId) {
        ArrayList<GenreEntity> arrayList = new ArrayList<>();
        Cursor cursor = null;
        try {
            // No ORDER BY is given, so SQLite decides the row order. An exception stops reading,
            // and the rows read so far are returned.
            String query = "SELECT * FROM TopTab WHERE isTab = " + tabId;
            cursor = database.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    GenreEntity item = new GenreEntity();
                    // Index 0 is Id_Auto and index 7 is isTab, and neither is copied into the
                    // entity.
                    item.setId(cursor.getInt(1));
                    item.setName(cursor.getString(2));
                    item.setImage(cursor.getString(3));
                    item.setAuthor(cursor.getString(4));
                    item.setPublishedDate(cursor.getString(5));
                    item.setTotalVideos(cursor.getInt(6));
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
}

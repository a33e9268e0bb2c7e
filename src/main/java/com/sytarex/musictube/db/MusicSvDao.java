/*
 * Stores and reads ChartEntity rows in the MusicSv table through a database handle supplied by the
 * caller. insert writes the four fields and leaves a row with an existing Id untouched. getByFlag
 * rebuilds entities from columns in their table order (Id, Name, Image, flag). hasAny reports
 * whether the table holds any row at all.
 */
package com.sytarex.musictube.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sytarex.musictube.classr.entry.ChartEntity;

import java.util.ArrayList;

public class MusicSvDao {
    private final SQLiteDatabase database;

    public MusicSvDao(SQLiteDatabase database) {
        this.database = database;
    }

    public long insert(ChartEntity item) {
        ContentValues values = new ContentValues();
        values.put("Id", item.getId());
        values.put("Name", item.getName());
        values.put("Image", item.getImage());
        values.put("flag", item.getFlag());
        // Id is the primary key, so a second insert with the same Id is skipped instead of
        // overwriting the stored row.
        return database.insertWithOnConflict("MusicSv", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public ArrayList<ChartEntity> getByFlag(int flagId) {
        ArrayList<ChartEntity> arrayList = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Any exception is swallowed below, so the caller gets the rows read before the
            // failure, which may be an empty list.
            String query = "SELECT * FROM MusicSv WHERE flag = " + flagId;
            cursor = database.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    ChartEntity item = new ChartEntity();
                    item.setId(cursor.getInt(0));
                    item.setName(cursor.getString(1));
                    item.setImage(cursor.getString(2));
                    item.setFlag(cursor.getInt(3));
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

    public Boolean hasAny() {
        String selectQuery = "SELECT * FROM MusicSv";
        Cursor cursor = database.rawQuery(selectQuery, null);
        // Only the row count is used. The cursor is closed before the decision, and an empty table
        // gives false.
        int count = cursor.getCount();
        cursor.close();
        if (count > 0) {
            return true;
        } else {
            return false;
        }
    }

}

/*
 * Reads and writes rows of the Country table on a database handed in by the caller. insert adds
 * one row, while getAll and getById read columns by index 0 to 2, which relies on Id, Name, Image
 * being the table's column order.
 */
package com.sytarex.musictube.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sytarex.musictube.classr.entry.CountryEntity;

import java.util.ArrayList;

public class CountryDao {
    private final SQLiteDatabase database;

    public CountryDao(SQLiteDatabase database) {
        this.database = database;
    }

    public long insert(CountryEntity obj) {
        ContentValues values = new ContentValues();
        values.put("Id", obj.getId());
        values.put("Name", obj.getName());
        values.put("Image", obj.getImage());
        // CONFLICT_IGNORE only skips rows that break a constraint; the Country table as created by
        // CountryTable has no key, so a repeated Id becomes another row.
        return database.insertWithOnConflict("Country", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public ArrayList<CountryEntity> getAll() {
        ArrayList<CountryEntity> ls = new ArrayList<>();
        Cursor c = null;
        try {
            String selectQuery = "SELECT * FROM Country";
            c = database.rawQuery(selectQuery, null);
            // An empty table gives an empty list; an exception mid-read returns the rows collected
            // so far, and the finally block closes the cursor.
            if (c.moveToFirst()) {
                do {
                    CountryEntity obj = new CountryEntity();
                    obj.setId(c.getInt(0));
                    obj.setName(c.getString(1));
                    obj.setImage(c.getString(2));
                    ls.add(obj);
                } while (c.moveToNext());
            }
        } catch (Exception e) {

        } finally {
            if (c != null) {
                c.close();
            }
        }
        return ls;
    }

    public CountryEntity getById(int id) {
        CountryEntity obj = new CountryEntity();
        Cursor c = null;
        try {
            String selectQuery = "SELECT * FROM Country where Id = " + id;
            c = database.rawQuery(selectQuery, null);
            // With no match the blank CountryEntity made above is returned, so callers get an
            // object, never null.
            if (c.moveToFirst()) {
                obj = new CountryEntity(c.getInt(0), c.getString(1), c.getString(2));
                c.close();
            }
        } catch (Exception e) {

        } finally {
            if (c != null) {
                c.close();
            }
        }
        return obj;
    }
}

/*
 * Holds one process-wide SQLite connection to the Musicdata database, opened lazily through a
 * private helper that creates all nine tables when the database is first created. The transaction
 * helpers act on that same static handle, so getDatabase must have run before beginTransaction, or
 * no transaction starts.
 */
package com.sytarex.musictube.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseManager {

    private static SQLiteDatabase database;

    private static SQLiteOpenHelper helper;

    public synchronized static SQLiteDatabase getDatabase(Context context) {
        // Reopens if the handle was closed elsewhere; synchronized keeps two threads from building
        // two helpers at once. If opening throws, the trace is printed and the old value, null or
        // closed, is returned.
        if (database == null || !database.isOpen()) {
            try {
                helper = new DatabaseHelper(context);
                database = helper.getWritableDatabase();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return database;
    }

    public static void beginTransaction() {
        if (database != null && database.isOpen())
            database.beginTransaction();
    }

    public static void endTransaction() {
        if (database != null && database.isOpen()) {
            // Marks success unconditionally, so every change made since beginTransaction is
            // committed.
            database.setTransactionSuccessful();
            database.endTransaction();
        }
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            // Version 1 with an empty onUpgrade, so raising the number would run no migration.
            super(context, "Musicdata", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            PlaylistsTable.createTable(db);
            BookmarkHistoryPlaylistTable.createTable(db);
            MyPlaylistTable.createTable(db);
            SongAndPlaylistTable.createTable(db);
            CountryTable.createTable(db);
            VideoCountryTable.createTable(db);
            TopTabTable.createTable(db);
            FavoriteVideoTable.createTable(db);
            MusicSvTable.createTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}

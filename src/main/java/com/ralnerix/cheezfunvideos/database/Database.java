/*
 * Keeps downloaded video entries in one SQLite table, keyed by entry id, with every field stored
 * as text. addFavouriteStatus writes a row, getAllFavouriteStatus reads every row back into new
 * ModelVideoList objects, and deleteFavouriteStatus removes one by id. Each call gets the database
 * through SQLiteOpenHelper, which runs onCreate to make the table the first time the file is
 * opened.
 */
package com.ralnerix.cheezfunvideos.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralnerix.cheezfunvideos.model.ModelVideoList;

import java.util.ArrayList;

/**
 * The downloaded videos, one row per entry id, in the order they were downloaded.
 */
public class Database extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "cheezfun.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_FAVOURITE_STATUS = "favourite_status";
    /**
     * The order matters: addFavouriteStatus pairs these names with its values array by index, and
     * getAllFavouriteStatus reads the cursor by these positions, 0 for id through 9 for datetime.
     */
    private static final String[] COLUMNS = {"id", "name", "imgurl", "videourl", "tag", "downloads", "view", "share", "status", "datetime"};

    public Database(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_FAVOURITE_STATUS + " (id TEXT PRIMARY KEY, name TEXT, imgurl TEXT, videourl TEXT, tag TEXT, "
                + "downloads TEXT, view TEXT, share TEXT, status TEXT, datetime TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Records a downloaded entry; downloading the same entry again replaces its row.
     */
    public void addFavouriteStatus(ModelVideoList model) {
        String[] values = {model.getId(), model.getName(), model.getImgurl(), model.getVideourl(), model.getTag(),
                model.getDownloads(), model.getView(), model.getShare(), model.getStatus(), model.getDatetime()};
        ContentValues row = new ContentValues();
        for (int i = 0; i < COLUMNS.length; i++) {
            row.put(COLUMNS[i], values[i]);
        }
        // CONFLICT_REPLACE deletes the row with the same id and inserts a new one, which gets a
        // fresh, higher rowid; adding 1, then 2, then 1 again therefore lists 2 before 1.
        getWritableDatabase().insertWithOnConflict(TABLE_FAVOURITE_STATUS, null, row, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public ArrayList<ModelVideoList> getAllFavouriteStatus(Context context) {
        ArrayList<ModelVideoList> list = new ArrayList<>();
        // Ordering by the implicit rowid, which grows with each insert, gives the order in which
        // the rows were written.
        Cursor cursor = getReadableDatabase().query(TABLE_FAVOURITE_STATUS, COLUMNS, null, null, null, null, "rowid");
        try {
            // An empty table leaves the loop at once and returns an empty list.
            while (cursor.moveToNext()) {
                ModelVideoList model = new ModelVideoList();
                model.setId(cursor.getString(0));
                model.setName(cursor.getString(1));
                model.setImgurl(cursor.getString(2));
                model.setVideourl(cursor.getString(3));
                model.setTag(cursor.getString(4));
                model.setDownloads(cursor.getString(5));
                model.setView(cursor.getString(6));
                model.setShare(cursor.getString(7));
                model.setStatus(cursor.getString(8));
                model.setDatetime(cursor.getString(9));
                list.add(model);
            }
        } finally {
            // Closed in finally so that an exception while reading does not leave the cursor open.
            cursor.close();
        }
        return list;
    }

    public void deleteFavouriteStatus(String id) {
        // An id with no row deletes nothing.
        getWritableDatabase().delete(TABLE_FAVOURITE_STATUS, "id = ?", new String[]{id});
    }
}

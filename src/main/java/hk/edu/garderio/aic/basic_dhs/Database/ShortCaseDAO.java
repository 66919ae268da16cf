/*
 * Reads, inserts and clears rows of the short case table, mapping each row to a ShortCase object
 * and back. Each operation that touches the database comes in two forms. One opens a database from
 * the inherited helper and closes it through try-with-resources. The other takes an already open
 * SQLiteDatabase and leaves closing it to the caller, so several steps can share one connection.
 * Reads return lists sorted either by the ordering column or by the id column.
 */
package hk.edu.garderio.aic.basic_dhs.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import hk.edu.garderio.aic.basic_dhs.Object.ShortCase;

import java.util.ArrayList;
import java.util.List;

public class ShortCaseDAO extends DatabaseHelper {

    public ShortCaseDAO(Context context, String name) {
        super(context, name);
    }

    public ShortCaseDAO(Context context) {
        super(context);
    }

    /**
     * Passing null for both the where clause and its arguments removes every row while keeping the
     * table itself.
     */
    public void deleteAllRecord() {
        try (SQLiteDatabase db = this.getWritableDatabase()) {
            db.delete(TABLE_SHORT_CASE, null, null);
        }
    }

    /**
     * The database is closed as soon as the list is built, so the returned objects hold no cursor
     * or connection.
     */
    public List<ShortCase> getAll() {
        try (SQLiteDatabase db = this.getReadableDatabase()) {
            return getAll(db);
        }
    }

    /**
     * Rows come back in ascending ordering value. An empty table gives an empty list because
     * moveToFirst returns false and the do loop never runs.
     */
    public List<ShortCase> getAll(SQLiteDatabase db) {
        List<ShortCase> allData = new ArrayList<>();

        String query = String.format("SELECT * FROM %s ORDER BY %s", TABLE_SHORT_CASE, KEY_ORDERING);

        try (Cursor cursor = db.rawQuery(query, null)) {
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    ShortCase row = new ShortCase();
                    // Columns are found by name, so their position in the table does not matter.
                    row.setScid(cursor.getInt(cursor.getColumnIndex(KEY_SCID)));
                    row.setName(cursor.getString(cursor.getColumnIndex(KEY_NAME)));
                    row.setPath(cursor.getString(cursor.getColumnIndex(KEY_PATH)));
                    row.setFileType(cursor.getInt(cursor.getColumnIndex(KEY_FILE_TYPE)));
                    row.setOrdering(cursor.getInt(cursor.getColumnIndex(KEY_ORDERING)));
                    // Add Short Case Information to list
                    allData.add(row);
                } while (cursor.moveToNext());
            }
        }

        return allData;
    }

    /**
     * Sorts by the id column and never reads the ordering column, so it can read a table that
     * lacks that column. Each object's ordering field is left as constructed.
     */
    public List<ShortCase> getAllOld(SQLiteDatabase db) {
        List<ShortCase> allData = new ArrayList<>();

        String query = String.format("SELECT * FROM %s ORDER BY %s", TABLE_SHORT_CASE, KEY_SCID);

        try (Cursor cursor = db.rawQuery(query, null)) {
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    ShortCase row = new ShortCase();
                    row.setScid(cursor.getInt(cursor.getColumnIndex(KEY_SCID)));
                    row.setName(cursor.getString(cursor.getColumnIndex(KEY_NAME)));
                    row.setPath(cursor.getString(cursor.getColumnIndex(KEY_PATH)));
                    row.setFileType(cursor.getInt(cursor.getColumnIndex(KEY_FILE_TYPE)));
                    // Add Short Case Information to list
                    allData.add(row);
                } while (cursor.moveToNext());
            }
        }

        return allData;
    }

    /**
     * A constraint failure makes SQLiteDatabase.insert return -1 rather than throw, and the log
     * line below is written whether or not the row was stored.
     */
    public int insert(SQLiteDatabase db, ShortCase data) {
        ContentValues values = new ContentValues();
        values.put(KEY_SCID, data.getScid());
        values.put(KEY_NAME, data.getName());
        values.put(KEY_PATH, data.getPath());
        values.put(KEY_FILE_TYPE, data.getFileType());
        values.put(KEY_ORDERING, data.getOrdering());

        long insertNum = db.insert(TABLE_SHORT_CASE, null, values);
        Log.i("Insert Short Case ", data.getName() + " inserted");

        // The long row ID is narrowed to int, and -1 still marks a failed insert.
        return (int) insertNum;
    }

    /**
     * Each call opens and closes the database; inserting many rows over one connection goes
     * through the two-argument form.
     */
    public int insert(ShortCase data) {
        try (SQLiteDatabase db = this.getWritableDatabase()) {
            return insert(db, data);
        }
    }

}

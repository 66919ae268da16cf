/*
 * Reads, inserts and clears long-case rows, turning each row into a LongCase and back. Each
 * operation comes in two forms. One opens a database from the inherited helper and closes it when
 * done. The other works on a SQLiteDatabase the caller passes in and leaves it open, so several
 * calls can share one connection.
 */
package hk.edu.garderio.aic.basic_dhs.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import hk.edu.garderio.aic.basic_dhs.Object.LongCase;

import java.util.ArrayList;
import java.util.List;

public class LongCaseDAO extends DatabaseHelper {

    public LongCaseDAO(Context context) {
        super(context);
    }

    public LongCaseDAO(Context context, String databasePath) {
        super(context, databasePath);
    }

    /**
     * Passing null as the where clause removes every row, while the table itself stays.
     */
    public void deleteAllRecord() {
        try (SQLiteDatabase database = getWritableDatabase()) {
            database.delete(TABLE_LONG_CASE, null, null);
        }
    }

    public List<LongCase> getAll() {
        // The try-with-resources closes the database once the list is built; the rows are already
        // copied into LongCase objects, so the returned list stays usable.
        try (SQLiteDatabase database = getReadableDatabase()) {
            return getAll(database);
        }
    }

    public List<LongCase> getAll(SQLiteDatabase database) {
        List<LongCase> longCaseList = new ArrayList<>();

        // Rows come back sorted by the ordering column, so a case's list position follows that
        // stored value rather than its id.
        String select = String.format("SELECT * FROM %s ORDER BY %s", TABLE_LONG_CASE, KEY_ORDERING);

        try (Cursor cursor = database.rawQuery(select, null)) {
            // On an empty table moveToFirst returns false, so the result is an empty list, not
            // null.
            if (cursor.moveToFirst()) {
                do {
                    LongCase longCase = new LongCase();
                    longCase.setLcid(cursor.getInt(cursor.getColumnIndex(KEY_LCID)));
                    longCase.setName(cursor.getString(cursor.getColumnIndex(KEY_NAME)));
                    longCase.setPath(cursor.getString(cursor.getColumnIndex(KEY_PATH)));
                    longCase.setFileType(cursor.getInt(cursor.getColumnIndex(KEY_FILE_TYPE)));
                    longCase.setOrdering(cursor.getInt(cursor.getColumnIndex(KEY_ORDERING)));
                    longCaseList.add(longCase);
                } while (cursor.moveToNext());
            }
        }

        return longCaseList;
    }

    public List<LongCase> getAllOld(SQLiteDatabase database) {
        List<LongCase> longCaseList = new ArrayList<>();

        // Unlike getAll, this sorts by the id column and never reads the ordering column, so no
        // LongCase built here gets an ordering from its row.
        String select = String.format("SELECT * FROM %s ORDER BY %s", TABLE_LONG_CASE, KEY_LCID);

        try (Cursor cursor = database.rawQuery(select, null)) {
            if (cursor.moveToFirst()) {
                do {
                    LongCase longCase = new LongCase();
                    longCase.setLcid(cursor.getInt(cursor.getColumnIndex(KEY_LCID)));
                    longCase.setName(cursor.getString(cursor.getColumnIndex(KEY_NAME)));
                    longCase.setPath(cursor.getString(cursor.getColumnIndex(KEY_PATH)));
                    longCase.setFileType(cursor.getInt(cursor.getColumnIndex(KEY_FILE_TYPE)));
                    longCaseList.add(longCase);
                } while (cursor.moveToNext());
            }
        }

        return longCaseList;
    }

    // Insert
    public int insert(SQLiteDatabase database, LongCase longCase) {
        // The id is written from the object, so the row keeps the caller's id instead of one
        // SQLite assigns.
        ContentValues values = new ContentValues();
        values.put(KEY_LCID, longCase.getLcid());
        values.put(KEY_NAME, longCase.getName());
        values.put(KEY_PATH, longCase.getPath());
        values.put(KEY_FILE_TYPE, longCase.getFileType());
        values.put(KEY_ORDERING, longCase.getOrdering());

        // insert row
        long id = database.insert(TABLE_LONG_CASE, null, values);
        Log.i("Insert Long Case ", longCase.getName() + " inserted");
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails; the cast to
        // int keeps that -1.
        return (int) id;
    }

    public int insert(LongCase longCase) {
        // Opens a writable database for this single row and closes it afterwards; the overload
        // taking a database suits batches of inserts.
        try (SQLiteDatabase database = getWritableDatabase()) {
            return insert(database, longCase);
        }
    }


}

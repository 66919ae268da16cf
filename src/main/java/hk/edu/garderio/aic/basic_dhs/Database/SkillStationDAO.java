/*
 * Maps rows of the skill station table to SkillStation objects and writes them back. Clearing,
 * listing and inserting each have a form that opens and closes a database from the inherited
 * helper. Each also has a form that runs on an open SQLiteDatabase supplied and closed by the
 * caller, which lets several reads and writes share one connection. Listing sorts by the ordering
 * column; the old-style listing sorts by id and ignores ordering.
 */
package hk.edu.garderio.aic.basic_dhs.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import hk.edu.garderio.aic.basic_dhs.Object.SkillStation;

import java.util.ArrayList;
import java.util.List;

public class SkillStationDAO extends DatabaseHelper {

    public SkillStationDAO(Context context, String name) {
        super(context, name);
    }

    public SkillStationDAO(Context context) {
        super(context);
    }

    /**
     * Null selection and arguments delete all rows in one statement, leaving the empty table in
     * place.
     */
    public void deleteAllRecord() {
        try (SQLiteDatabase db = this.getWritableDatabase()) {
            db.delete(TABLE_SKILL_STATION, null, null);
        }
    }

    /**
     * The database is released when this method returns, so the list it gives back is detached
     * from any cursor.
     */
    public List<SkillStation> getAll() {
        try (SQLiteDatabase db = this.getReadableDatabase()) {
            return getAll(db);
        }
    }

    /**
     * Sorted ascending by ordering value. When the table is empty, moveToFirst fails, the loop is
     * skipped and an empty list is returned.
     */
    public List<SkillStation> getAll(SQLiteDatabase db) {
        List<SkillStation> allData = new ArrayList<>();

        String query = String.format("SELECT * FROM %s ORDER BY %s", TABLE_SKILL_STATION, KEY_ORDERING);

        try (Cursor cursor = db.rawQuery(query, null)) {
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    SkillStation row = new SkillStation();
                    // Each value is read by column name, so reordering table columns does not
                    // change the result.
                    row.setSsid(cursor.getInt(cursor.getColumnIndex(KEY_SSID)));
                    row.setName(cursor.getString(cursor.getColumnIndex(KEY_NAME)));
                    row.setPath(cursor.getString(cursor.getColumnIndex(KEY_PATH)));
                    row.setFileType(cursor.getInt(cursor.getColumnIndex(KEY_FILE_TYPE)));
                    row.setOrdering(cursor.getInt(cursor.getColumnIndex(KEY_ORDERING)));
                    // Add Skill Station Information to list
                    allData.add(row);
                } while (cursor.moveToNext());
            }
        }
        return allData;
    }

    /**
     * Sorts by the id column and fills no ordering value, so the query works even where the
     * ordering column does not exist. The ordering field keeps whatever the new object starts
     * with.
     */
    public List<SkillStation> getAllOld(SQLiteDatabase db) {
        List<SkillStation> allData = new ArrayList<>();

        String query = String.format("SELECT * FROM %s ORDER BY %s", TABLE_SKILL_STATION, KEY_SSID);

        try (Cursor cursor = db.rawQuery(query, null)) {
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    SkillStation row = new SkillStation();
                    row.setSsid(cursor.getInt(cursor.getColumnIndex(KEY_SSID)));
                    row.setName(cursor.getString(cursor.getColumnIndex(KEY_NAME)));
                    row.setPath(cursor.getString(cursor.getColumnIndex(KEY_PATH)));
                    row.setFileType(cursor.getInt(cursor.getColumnIndex(KEY_FILE_TYPE)));
                    // Add Skill Station Information to list
                    allData.add(row);
                } while (cursor.moveToNext());
            }
        }
        return allData;
    }

    /**
     * All five fields, including the id, go into the row. SQLiteDatabase.insert returns -1 on
     * failure without throwing, and the log entry is written regardless.
     */
    public int insert(SQLiteDatabase db, SkillStation data) {
        ContentValues values = new ContentValues();
        values.put(KEY_SSID, data.getSsid());
        values.put(KEY_NAME, data.getName());
        values.put(KEY_PATH, data.getPath());
        values.put(KEY_FILE_TYPE, data.getFileType());
        values.put(KEY_ORDERING, data.getOrdering());

        long insertNum = db.insert(TABLE_SKILL_STATION, null, values);
        Log.i("Insert Skill Station", data.getName() + " inserted");

        // The row ID is cast from long to int, so a failed insert still shows as -1.
        return (int) insertNum;
    }

    /**
     * Opens a writable database just for this single row and closes it afterwards.
     */
    public int insert(SkillStation data) {
        try (SQLiteDatabase db = this.getWritableDatabase()) {
            return insert(db, data);
        }
    }

}

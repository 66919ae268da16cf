/*
 * Keeps the simulation table in step with Simulation objects: it clears it, lists it and adds
 * rows. Every database operation has a variant that opens and closes its own database through the
 * inherited helper, and another that works on a SQLiteDatabase the caller already holds and must
 * close. Lists are sorted by the ordering column, or by the id column in the form that skips
 * ordering.
 */
package hk.edu.garderio.aic.basic_dhs.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import hk.edu.garderio.aic.basic_dhs.Object.Simulation;

import java.util.ArrayList;
import java.util.List;

public class SimulationDAO extends DatabaseHelper {

    public SimulationDAO(Context context, String name) {
        super(context, name);
    }

    public SimulationDAO(Context context) {
        super(context);
    }

    /**
     * With no where clause every row is deleted; the table and its columns remain.
     */
    public void deleteAllRecord() {
        try (SQLiteDatabase db = this.getWritableDatabase()) {
            db.delete(TABLE_SIMULATION, null, null);
        }
    }

    /**
     * Opens a readable database only for the duration of the query and closes it before returning.
     */
    public List<Simulation> getAll() {
        try (SQLiteDatabase db = this.getReadableDatabase()) {
            return getAll(db);
        }
    }

    /**
     * The cursor is closed by try-with-resources even if reading a column throws. Zero rows yield
     * an empty list, never null.
     */
    public List<Simulation> getAll(SQLiteDatabase db) {
        List<Simulation> allData = new ArrayList<>();

        String query = String.format("SELECT * FROM %s ORDER BY %s", TABLE_SIMULATION, KEY_ORDERING);

        try (Cursor cursor = db.rawQuery(query, null)) {
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    Simulation row = new Simulation();
                    // getColumnIndex looks each column up by its name, independent of column
                    // order.
                    row.setSid(cursor.getInt(cursor.getColumnIndex(KEY_SID)));
                    row.setName(cursor.getString(cursor.getColumnIndex(KEY_NAME)));
                    row.setPath(cursor.getString(cursor.getColumnIndex(KEY_PATH)));
                    row.setFileType(cursor.getInt(cursor.getColumnIndex(KEY_FILE_TYPE)));
                    row.setOrdering(cursor.getInt(cursor.getColumnIndex(KEY_ORDERING)));
                    // Add Simulation Information to list
                    allData.add(row);
                } while (cursor.moveToNext());
            }
        }

        return allData;
    }

    /**
     * Orders by the id column and reads no ordering value, so it works on a table without that
     * column. Callers get objects whose ordering stays at its constructed value.
     */
    public List<Simulation> getAllOld(SQLiteDatabase db) {
        List<Simulation> allData = new ArrayList<>();

        String query = String.format("SELECT * FROM %s ORDER BY %s", TABLE_SIMULATION, KEY_SID);

        try (Cursor cursor = db.rawQuery(query, null)) {
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    Simulation row = new Simulation();
                    row.setSid(cursor.getInt(cursor.getColumnIndex(KEY_SID)));
                    row.setName(cursor.getString(cursor.getColumnIndex(KEY_NAME)));
                    row.setPath(cursor.getString(cursor.getColumnIndex(KEY_PATH)));
                    row.setFileType(cursor.getInt(cursor.getColumnIndex(KEY_FILE_TYPE)));
                    // Add Simulation Information to list
                    allData.add(row);
                } while (cursor.moveToNext());
            }
        }

        return allData;
    }

    /**
     * Stores the id explicitly along with every other field. A failed insert returns -1 instead of
     * throwing, yet the info log still reports the name as inserted.
     */
    public int insert(SQLiteDatabase db, Simulation data) {
        ContentValues values = new ContentValues();
        values.put(KEY_SID, data.getSid());
        values.put(KEY_NAME, data.getName());
        values.put(KEY_PATH, data.getPath());
        values.put(KEY_FILE_TYPE, data.getFileType());
        values.put(KEY_ORDERING, data.getOrdering());

        long insertNum = db.insert(TABLE_SIMULATION, null, values);
        Log.i("Insert simulation ", data.getName() + " inserted");

        // Narrowing the row ID from long to int keeps -1 as the failure value.
        return (int) insertNum;
    }

    /**
     * Wraps the two-argument insert in its own open-and-close cycle of a writable database.
     */
    public int insert(Simulation data) {
        try (SQLiteDatabase db = this.getWritableDatabase()) {
            return insert(db, data);
        }
    }

}

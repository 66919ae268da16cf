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
     * With no where clause every row is removed; the table itself stays.
     */
    public void deleteAllRecord() {
        try (SQLiteDatabase db = this.getWritableDatabase()) {
            db.delete("simulation", null, null);
        }
    }

    /**
     * The database closes only after the list is fully built, so the returned list stays usable.
     */
    public List<Simulation> getAll() {
        try (SQLiteDatabase db = this.getReadableDatabase()) {
            return getAll(db);
        }
    }

    /**
     * db belongs to the caller, who closes it; no rows yields an empty list, not null.
     */
    public List<Simulation> getAll(SQLiteDatabase db) {
        List<Simulation> allData = new ArrayList<>();

        String query = String.format("SELECT * FROM %s ORDER BY %s", "simulation", "ordering");

        try (Cursor cursor = db.rawQuery(query, null)) {
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    Simulation row = new Simulation();
                    row.setSid(cursor.getInt(cursor.getColumnIndex("sid")));
                    row.setName(cursor.getString(cursor.getColumnIndex("name")));
                    row.setPath(cursor.getString(cursor.getColumnIndex("path")));
                    row.setFileType(cursor.getInt(cursor.getColumnIndex("file_type")));
                    row.setOrdering(cursor.getInt(cursor.getColumnIndex("ordering")));
                    // Add Simulation Information to list
                    allData.add(row);
                } while (cursor.moveToNext());
            }
        }

        return allData;
    }

    /**
     * Sorts by sid and reads no ordering column, so it runs on a table without one; ordering stays
     * unset on each row.
     */
    public List<Simulation> getAllOld(SQLiteDatabase db) {
        List<Simulation> allData = new ArrayList<>();

        String query = String.format("SELECT * FROM %s ORDER BY %s", "simulation", "sid");

        try (Cursor cursor = db.rawQuery(query, null)) {
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    Simulation row = new Simulation();
                    row.setSid(cursor.getInt(cursor.getColumnIndex("sid")));
                    row.setName(cursor.getString(cursor.getColumnIndex("name")));
                    row.setPath(cursor.getString(cursor.getColumnIndex("path")));
                    row.setFileType(cursor.getInt(cursor.getColumnIndex("file_type")));
                    // Add Simulation Information to list
                    allData.add(row);
                } while (cursor.moveToNext());
            }
        }

        return allData;
    }

    public int insert(SQLiteDatabase db, Simulation data) {
        ContentValues values = new ContentValues();
        values.put("sid", data.getSid());
        values.put("name", data.getName());
        values.put("path", data.getPath());
        values.put("file_type", data.getFileType());
        values.put("ordering", data.getOrdering());

        long insertNum = db.insert("simulation", null, values);
        Log.i("Insert simulation ", data.getName() + " inserted");

        // -1 means the insert failed, for example a sid already taken under a key constraint.
        // Casting to int keeps -1 but truncates row ids beyond Integer.MAX_VALUE.
        return (int) insertNum;
    }

    /**
     * Each call opens and closes its own database; for many rows, hand one db to insert(db, data).
     */
    public int insert(Simulation data) {
        try (SQLiteDatabase db = this.getWritableDatabase()) {
            return insert(db, data);
        }
    }

}

package hk.edu.garderio.aic.basic_dhs.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import hk.edu.garderio.aic.basic_dhs.Object.LongCase;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes rows of the long_case table. Methods without a database argument open and close
 * their own connection.
 */
public class LongCaseDAO extends DatabaseHelper {

    public LongCaseDAO(Context context) {
        super(context);
    }

    public LongCaseDAO(Context context, String databasePath) {
        super(context, databasePath);
    }

    public void deleteAllRecord() {
        try (SQLiteDatabase database = getWritableDatabase()) {
            database.delete("long_case", null, null);
        }
    }

    public List<LongCase> getAll() {
        try (SQLiteDatabase database = getReadableDatabase()) {
            return getAll(database);
        }
    }

    /**
     * Returns cases sorted by the ordering column. An empty table gives an empty list, never null.
     * The caller owns and closes the database.
     */
    public List<LongCase> getAll(SQLiteDatabase database) {
        List<LongCase> longCaseList = new ArrayList<>();

        String select = String.format("SELECT * FROM %s ORDER BY %s", "long_case", "ordering");

        try (Cursor cursor = database.rawQuery(select, null)) {
            if (cursor.moveToFirst()) {
                do {
                    LongCase longCase = new LongCase();
                    // The lsid column maps to the object's lcid, here and in insert.
                    longCase.setLcid(cursor.getInt(cursor.getColumnIndex("lsid")));
                    longCase.setName(cursor.getString(cursor.getColumnIndex("name")));
                    longCase.setPath(cursor.getString(cursor.getColumnIndex("path")));
                    longCase.setFileType(cursor.getInt(cursor.getColumnIndex("file_type")));
                    longCase.setOrdering(cursor.getInt(cursor.getColumnIndex("ordering")));
                    longCaseList.add(longCase);
                } while (cursor.moveToNext());
            }
        }

        return longCaseList;
    }

    /**
     * Sorted by lsid instead, and ordering is not read, so each case keeps whatever ordering its
     * constructor gives.
     */
    public List<LongCase> getAllOld(SQLiteDatabase database) {
        List<LongCase> longCaseList = new ArrayList<>();

        String select = String.format("SELECT * FROM %s ORDER BY %s", "long_case", "lsid");

        try (Cursor cursor = database.rawQuery(select, null)) {
            if (cursor.moveToFirst()) {
                do {
                    LongCase longCase = new LongCase();
                    longCase.setLcid(cursor.getInt(cursor.getColumnIndex("lsid")));
                    longCase.setName(cursor.getString(cursor.getColumnIndex("name")));
                    longCase.setPath(cursor.getString(cursor.getColumnIndex("path")));
                    longCase.setFileType(cursor.getInt(cursor.getColumnIndex("file_type")));
                    longCaseList.add(longCase);
                } while (cursor.moveToNext());
            }
        }

        return longCaseList;
    }

    // Insert
    public int insert(SQLiteDatabase database, LongCase longCase) {
        ContentValues values = new ContentValues();
        values.put("lsid", longCase.getLcid());
        values.put("name", longCase.getName());
        values.put("path", longCase.getPath());
        values.put("file_type", longCase.getFileType());
        values.put("ordering", longCase.getOrdering());

        // insert row
        long id = database.insert("long_case", null, values);
        Log.i("Insert Long Case ", longCase.getName() + " inserted");
        return (int) id;
    }

    public int insert(LongCase longCase) {
        // Closing here ends the connection after one row. For many rows, pass one database to the
        // other overload.
        try (SQLiteDatabase database = getWritableDatabase()) {
            return insert(database, longCase);
        }
    }


}

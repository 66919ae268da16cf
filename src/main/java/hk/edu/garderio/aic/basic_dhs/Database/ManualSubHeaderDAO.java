/*
 * Reads, inserts and clears manual subheaders; each row carries its own id, its parent header's
 * id, a name and a path. Reads copy all four columns into a ManualSubHeader and sort by subheader
 * id. getManualSubheaderList narrows them to one header and is what ManualHeaderDAO calls once per
 * header. Methods taking a SQLiteDatabase leave it open for the caller, while the others open one
 * and close it before returning.
 */
package hk.edu.garderio.aic.basic_dhs.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import hk.edu.garderio.aic.basic_dhs.Object.ManualSubHeader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ManualSubHeaderDAO extends DatabaseHelper {

    public ManualSubHeaderDAO(Context context) {
        super(context);
    }

    public ManualSubHeaderDAO(Context context, String databasePath) {
        super(context, databasePath);
    }

    /**
     * A null where clause removes all subheader rows, whatever header they belong to.
     */
    public void deleteAllRecord() {
        try (SQLiteDatabase database = getWritableDatabase()) {
            database.delete(TABLE_MANUAL_SUBHEADER, null, null);
        }
    }

    // Get All
    public List<ManualSubHeader> getAllManualSubheader() {
        // The database is closed as soon as the rows are copied into the returned list.
        try (SQLiteDatabase database = getReadableDatabase()) {
            return getAllManualSubheader(database);
        }
    }

    public List<ManualSubHeader> getAllManualSubheader(SQLiteDatabase database) {
        List<ManualSubHeader> subHeaders = new ArrayList<>();

        // Sorting is by subheader id only, so subheaders of different headers come back
        // interleaved by id rather than grouped by header.
        String select = String.format("SELECT * FROM %s ORDER BY %s", TABLE_MANUAL_SUBHEADER, KEY_MSHID);

        try (Cursor cursor = database.rawQuery(select, null)) {
            if (cursor.moveToFirst()) {
                do {
                    ManualSubHeader subHeader = new ManualSubHeader();
                    subHeader.setMshid(cursor.getInt(cursor.getColumnIndex(KEY_MSHID)));
                    subHeader.setMhid(cursor.getInt(cursor.getColumnIndex(KEY_MHID)));
                    subHeader.setName(cursor.getString(cursor.getColumnIndex(KEY_NAME)));
                    subHeader.setPath(cursor.getString(cursor.getColumnIndex(KEY_PATH)));
                    subHeaders.add(subHeader);
                } while (cursor.moveToNext());
            }
        }

        return subHeaders;
    }

    /**
     * Each call opens and closes its own readable database, so calling it in a loop opens the
     * database once per header.
     */
    public List<ManualSubHeader> getManualSubheaderList(int mhid) {
        List<ManualSubHeader> subHeaders = new ArrayList<>();
        try (SQLiteDatabase database = getReadableDatabase()) {
            // The header id is written into the SQL with %d under a fixed locale, so the number is
            // not formatted by the device's default locale, whose digits could differ. For mhid 3
            // the statement ends in "= 3 ORDER BY" followed by the subheader id column.
            String select = String.format(Locale.TRADITIONAL_CHINESE, "SELECT * FROM %s WHERE %s = %d ORDER BY %s",
                    TABLE_MANUAL_SUBHEADER, KEY_MHID, mhid, KEY_MSHID);
            try (Cursor cursor = database.rawQuery(select, null)) {
                // When no subheader belongs to the header, the result is an empty list.
                if (cursor.moveToFirst()) {
                    do {
                        ManualSubHeader subHeader = new ManualSubHeader();
                        subHeader.setMshid(cursor.getInt(cursor.getColumnIndex(KEY_MSHID)));
                        subHeader.setMhid(cursor.getInt(cursor.getColumnIndex(KEY_MHID)));
                        subHeader.setName(cursor.getString(cursor.getColumnIndex(KEY_NAME)));
                        subHeader.setPath(cursor.getString(cursor.getColumnIndex(KEY_PATH)));
                        subHeaders.add(subHeader);
                    } while (cursor.moveToNext());
                }
            }
        }

        return subHeaders;
    }

    public int insertManualSubheader(SQLiteDatabase database, ManualSubHeader subHeader) {
        // Prepare SQLite values
        ContentValues values = new ContentValues();
        values.put(KEY_MSHID, subHeader.getMshid());
        // Storing the parent header id lets getManualSubheaderList find this row when filtering by
        // header.
        values.put(KEY_MHID, subHeader.getMhid());
        values.put(KEY_NAME, subHeader.getName());
        values.put(KEY_PATH, subHeader.getPath());

        // insert row
        long id = database.insert(TABLE_MANUAL_SUBHEADER, null, values);
        Log.i("Insert MSH", subHeader.getName() + " inserted");
        // Returns the new row id, or -1 when SQLite rejected the row.
        return (int) id;
    }

    public int insertManualSubheader(ManualSubHeader subHeader) {
        // Single-row form that opens a writable database and closes it afterwards.
        try (SQLiteDatabase database = getWritableDatabase()) {
            return insertManualSubheader(database, subHeader);
        }
    }
}

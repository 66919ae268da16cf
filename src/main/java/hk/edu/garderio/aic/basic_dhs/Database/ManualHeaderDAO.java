/*
 * Reads, inserts and clears manual headers, and can join each header with its subheaders. Headers
 * are read in id order. getManualHeaderWithSubheader then asks a ManualSubHeaderDAO for each
 * header's subheaders by header id and builds one ManualHeaderWithSubheader per header. The path
 * given at construction is kept so that second DAO opens the same database.
 */
package hk.edu.garderio.aic.basic_dhs.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import hk.edu.garderio.aic.basic_dhs.Object.ManualHeader;
import hk.edu.garderio.aic.basic_dhs.Object.ManualHeaderWithSubheader;

import java.util.ArrayList;
import java.util.List;

public class ManualHeaderDAO extends DatabaseHelper {

    /**
     * Null for the default database; the subheaders are read from the same one as the headers.
     */
    String databasePath;

    /**
     * Leaves databasePath null, so the joined lookup also falls back to the default database.
     */
    public ManualHeaderDAO(Context context) {
        super(context);
    }

    public ManualHeaderDAO(Context context, String databasePath) {
        super(context, databasePath);
        this.databasePath = databasePath;
    }

    /**
     * A null where clause deletes every header row; subheader rows are left as they are.
     */
    public void deleteAllRecord() {
        try (SQLiteDatabase database = getWritableDatabase()) {
            database.delete(TABLE_MANUAL_HEADER, null, null);
        }
    }

    // Get All
    public List<ManualHeader> getAllManualHeader() {
        // Opens a readable database and closes it after the rows have been copied out.
        try (SQLiteDatabase database = getReadableDatabase()) {
            return getAllManualHeader(database);
        }
    }

    public List<ManualHeader> getAllManualHeader(SQLiteDatabase database) {
        List<ManualHeader> headers = new ArrayList<>();

        String select = String.format("SELECT * FROM %s ORDER BY %s", TABLE_MANUAL_HEADER, KEY_MHID);

        try (Cursor cursor = database.rawQuery(select, null)) {
            if (cursor.moveToFirst()) {
                do {
                    ManualHeader header = new ManualHeader();
                    header.setMhid(cursor.getInt(cursor.getColumnIndex(KEY_MHID)));
                    header.setName(cursor.getString(cursor.getColumnIndex(KEY_NAME)));
                    headers.add(header);
                } while (cursor.moveToNext());
            }
        }

        return headers;
    }

    /**
     * Runs one query for the headers and then one per header for its subheaders, each on a
     * database opened and closed for that query. With no headers it returns an empty list and
     * never creates the subheader DAO.
     */
    public List<ManualHeaderWithSubheader> getManualHeaderWithSubheader() {
        List<ManualHeaderWithSubheader> manuals = new ArrayList<>();
        List<ManualHeader> headers = getAllManualHeader();
        if (headers.size() > 0) {
            // The subheader DAO is opened on the database this DAO was given.
            ManualSubHeaderDAO subHeaderDAO = databasePath == null ? new ManualSubHeaderDAO(context)
                    : new ManualSubHeaderDAO(context, databasePath);
            for(ManualHeader h: headers) {
                ManualHeaderWithSubheader mh = new ManualHeaderWithSubheader();
                mh.setManualHeader(h);
                // Example: headers with ids 1 and 2 yield two entries, each holding only the
                // subheaders whose stored header id matches.
                mh.setManualSubHeaderList(subHeaderDAO.getManualSubheaderList(h.getMhid()));
                manuals.add(mh);

            }
        }
        return manuals;
    }


    public int insertManualHeader(SQLiteDatabase database, ManualHeader header) {

        // Prepare SQLite values
        ContentValues values = new ContentValues();
        // The header id comes from the object, and subheaders are matched to headers by that id,
        // so it has to agree with the ids stored on subheader rows.
        values.put(KEY_MHID, header.getMhid());
        values.put(KEY_NAME, header.getName());

        // insert row
        long id = database.insert(TABLE_MANUAL_HEADER, null, values);
        Log.i("Insert MH", header.getName() + " inserted");
        // A value of -1 means SQLite did not insert the row.
        return  (int) id;
    }

    public int insertManualHeader(ManualHeader header) {
        try (SQLiteDatabase database = getWritableDatabase()) {
            return insertManualHeader(database, header);
        }
    }


}

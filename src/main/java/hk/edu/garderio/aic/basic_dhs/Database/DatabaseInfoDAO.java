/*
 * Reads and writes rows of the database-info table, mapping each row's id, name, current version,
 * latest version and file size onto DatabaseInfo objects, with table and column names inherited
 * from DatabaseHelper. Methods that take no SQLiteDatabase open one and close it before returning,
 * while overloads that take one leave it open for the caller. Reads return a list in id order, a
 * map keyed by name, or one match by name. Updates change only the version and size columns.
 */
package hk.edu.garderio.aic.basic_dhs.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import hk.edu.garderio.aic.basic_dhs.Object.DatabaseInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class DatabaseInfoDAO extends DatabaseHelper {
    public DatabaseInfoDAO(Context context) {
        super(context);
    }

    public DatabaseInfoDAO(Context context, String databaseName) {
        super(context, databaseName);
    }

    /**
     * Opens a readable database and turns every row, in ascending id order, into a new
     * DatabaseInfo. An empty table gives an empty list, not null.
     */
    public List<DatabaseInfo> getAllDatabaseInfo() {
        List<DatabaseInfo> databaseInfoArrayList = new ArrayList<>();
        String selectQuery = String.format("SELECT * FROM %s ORDER BY %s", TABLE_DATABASE_INFO, KEY_DIID);

        try (SQLiteDatabase db = this.getReadableDatabase();
             Cursor cursor = db.rawQuery(selectQuery, null)) {
            // moveToFirst is false on an empty result, which skips the do-while so the body never
            // reads a cursor that has no current row.
            if (cursor.moveToFirst()) {
                do {
                    DatabaseInfo info = new DatabaseInfo();
                    info.setId(cursor.getInt(cursor.getColumnIndex(KEY_DIID)));
                    info.setName(cursor.getString(cursor.getColumnIndex(KEY_NAME)));
                    info.setCurrentVersion(cursor.getString(cursor.getColumnIndex(KEY_CUR_VERSION)));
                    info.setLatestVersion(cursor.getString(cursor.getColumnIndex(KEY_LATEST_VERSION)));
                    info.setFileSize(cursor.getString(cursor.getColumnIndex(KEY_FILE_SIZE)));
                    databaseInfoArrayList.add(info);
                } while (cursor.moveToNext());
            }
        }

        return databaseInfoArrayList;
    }

    /**
     * Same mapping on a database the caller already holds. Only the cursor is closed here, so db
     * stays open for the caller to keep using and close.
     */
    public List<DatabaseInfo> getAllDatabaseInfo(SQLiteDatabase db) {
        List<DatabaseInfo> databaseInfoArrayList = new ArrayList<>();
        String selectQuery = String.format("SELECT * FROM %s ORDER BY %s", TABLE_DATABASE_INFO, KEY_DIID);

        try (Cursor cursor = db.rawQuery(selectQuery, null)) {
            if (cursor.moveToFirst()) {
                do {
                    DatabaseInfo info = new DatabaseInfo();
                    info.setId(cursor.getInt(cursor.getColumnIndex(KEY_DIID)));
                    info.setName(cursor.getString(cursor.getColumnIndex(KEY_NAME)));
                    info.setCurrentVersion(cursor.getString(cursor.getColumnIndex(KEY_CUR_VERSION)));
                    info.setLatestVersion(cursor.getString(cursor.getColumnIndex(KEY_LATEST_VERSION)));
                    info.setFileSize(cursor.getString(cursor.getColumnIndex(KEY_FILE_SIZE)));
                    databaseInfoArrayList.add(info);
                } while (cursor.moveToNext());
            }
        }

        return databaseInfoArrayList;
    }

    /**
     * Rows sharing a name collapse to one entry, and because rows arrive in id order the last put
     * wins. For example, ids 3 and 8 both named X leave the entry for id 8.
     */
    public HashMap<String, DatabaseInfo> getAllDatabaseInfoMap() {
        HashMap<String, DatabaseInfo> databaseInfoHashMap = new HashMap<>();
        String selectQuery = String.format("SELECT * FROM %s ORDER BY %s", TABLE_DATABASE_INFO, KEY_DIID);

        try (SQLiteDatabase db = this.getReadableDatabase();
             Cursor cursor = db.rawQuery(selectQuery, null)) {
            if (cursor.moveToFirst()) {
                do {
                    DatabaseInfo info = new DatabaseInfo();
                    info.setId(cursor.getInt(cursor.getColumnIndex(KEY_DIID)));
                    info.setName(cursor.getString(cursor.getColumnIndex(KEY_NAME)));
                    info.setCurrentVersion(cursor.getString(cursor.getColumnIndex(KEY_CUR_VERSION)));
                    info.setLatestVersion(cursor.getString(cursor.getColumnIndex(KEY_LATEST_VERSION)));
                    info.setFileSize(cursor.getString(cursor.getColumnIndex(KEY_FILE_SIZE)));
                    databaseInfoHashMap.put(info.getName(), info);
                } while (cursor.moveToNext());
            }
        }

        return databaseInfoHashMap;
    }

    /**
     * Matches by exact name with the name bound as a parameter. Returns null when no row matches,
     * and reads only the first row when several share the name.
     */
    public DatabaseInfo getDatabaseInfo(String name) {
        DatabaseInfo info = null;
        String selectQuery = String.format("SELECT * FROM %s WHERE %s = ?", TABLE_DATABASE_INFO, KEY_NAME);

        try (SQLiteDatabase db = this.getReadableDatabase();
             Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(name)})) {
            if (cursor.moveToFirst()) {
                info = new DatabaseInfo();
                info.setId(cursor.getInt(cursor.getColumnIndex(KEY_DIID)));
                info.setName(cursor.getString(cursor.getColumnIndex(KEY_NAME)));
                info.setCurrentVersion(cursor.getString(cursor.getColumnIndex(KEY_CUR_VERSION)));
                info.setLatestVersion(cursor.getString(cursor.getColumnIndex(KEY_LATEST_VERSION)));
                info.setFileSize(cursor.getString(cursor.getColumnIndex(KEY_FILE_SIZE)));
            }
        }

        return info;
    }

    /**
     * Inserts on the caller's database without closing it. An id of 0 leaves the column out so
     * SQLite assigns the key, for example the next row id 7. A nonzero id is stored as given.
     */
    public void insertDatabaseInfo(SQLiteDatabase db, DatabaseInfo databaseInfo) {
        if (databaseInfo == null) {
            return;
        }
        ContentValues values = new ContentValues();
        if (databaseInfo.getId() != 0) {
            values.put(KEY_DIID, databaseInfo.getId());
        }
        values.put(KEY_NAME, databaseInfo.getName());
        values.put(KEY_CUR_VERSION, databaseInfo.getCurrentVersion());
        values.put(KEY_LATEST_VERSION, databaseInfo.getLatestVersion());
        values.put(KEY_FILE_SIZE, databaseInfo.getFileSize());

        // insert returns the new row id, or -1 on failure, so an object that came in with id 0
        // ends up with id -1 when the insert fails.
        long diid = db.insert(TABLE_DATABASE_INFO, null, values);
        // The key the table gave is kept; a given id is left as it is.
        if (databaseInfo.getId() == 0) {
            databaseInfo.setId((int) diid);
        }
    }

    public void insertDatabaseInfo(DatabaseInfo databaseInfo) {
        if (databaseInfo == null) {
            return;
        }
        try (SQLiteDatabase db = this.getReadableDatabase()) {
            this.insertDatabaseInfo(db, databaseInfo);
        }
    }

    /**
     * Targets the row whose id equals databaseInfo's id, leaving name and id untouched. If no row
     * has that id, nothing changes.
     */
    public void updateDatabaseInfo(DatabaseInfo databaseInfo) {
        if (databaseInfo == null) {
            return;
        }
        try (SQLiteDatabase db = this.getWritableDatabase()) {
            String query = String.format(Locale.TRADITIONAL_CHINESE,
                    "UPDATE %s SET %s = ?, %s = ?, %s = ? WHERE %s = '%d'",
                    TABLE_DATABASE_INFO, KEY_CUR_VERSION, KEY_LATEST_VERSION, KEY_FILE_SIZE,
                    KEY_DIID, databaseInfo.getId());
            // Values are bound in placeholder order, each through String.valueOf, so a null field
            // is stored as the text null rather than SQL NULL.
            db.execSQL(query, new Object[]{String.valueOf(databaseInfo.getCurrentVersion()),
                    String.valueOf(databaseInfo.getLatestVersion()),
                    String.valueOf(databaseInfo.getFileSize())});
        }
    }
}

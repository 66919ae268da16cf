/*
 * Reads, inserts and updates user-log rows in the separate database that UserLogDatabaseHelper
 * defines, mapping each row to a UserLog. Every public method opens its own database through the
 * inherited helper and closes it in a try-with-resources block, so no connection is kept between
 * calls. Rows are read in logid order, and getNotYetUploadList keeps only rows whose uploaded flag
 * is 0. update finds a row by its logid, which insert writes back into the object.
 */
package hk.edu.garderio.aic.basic_dhs.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import hk.edu.garderio.aic.basic_dhs.Object.UserLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class UserLogDAO extends UserLogDatabaseHelper {

    public UserLogDAO(Context context) {
        super(context);
    }

    public void deleteAllRecord() {
        try(SQLiteDatabase db = this.getWritableDatabase()) {
            db.delete(UserLogDatabaseHelper.TABLE_USER_LOG, null, null);
        }
    }

    /**
     * Returns an empty list when the table has no rows. category and uploaded are stored as
     * INTEGER and narrowed to byte on read, so only their low eight bits are kept.
     */
    public List<UserLog> getAll() {

        List<UserLog> userLogList = new ArrayList<>();

        try(SQLiteDatabase db = this.getReadableDatabase()) {
            String query = String.format("SELECT * FROM %s ORDER BY %s", UserLogDatabaseHelper.TABLE_USER_LOG,
                    UserLogDatabaseHelper.KEY_LOGID);

            try(Cursor c = db.rawQuery(query, null)) {
                if (c.moveToFirst()) {
                    do {
                        UserLog userLog = new UserLog();
                        userLog.setLogid(c.getInt(c.getColumnIndex(UserLogDatabaseHelper.KEY_LOGID)));
                        userLog.setUsername(c.getString(c.getColumnIndex(UserLogDatabaseHelper.KEY_USERNAME)));
                        userLog.setTargetid(c.getInt(c.getColumnIndex(UserLogDatabaseHelper.KEY_TARGETID)));
                        userLog.setCategory((byte) c.getInt(c.getColumnIndex(UserLogDatabaseHelper.KEY_CATEGORY)));
                        userLog.setLanguage(c.getInt(c.getColumnIndex(UserLogDatabaseHelper.KEY_LANGUAGE)));
                        userLog.setLogDatetime(c.getString(c.getColumnIndex(UserLogDatabaseHelper.KEY_LOG_DATETIME)));
                        userLog.setUploaded((byte) c.getInt(c.getColumnIndex(UserLogDatabaseHelper.KEY_UPLOADED)));

                        userLogList.add(userLog);
                    } while (c.moveToNext());
                }
            }
        }

        return userLogList;
    }

    /**
     * Uses the same row mapping as getAll, limited to rows still flagged as not uploaded.
     */
    public List<UserLog> getNotYetUploadList() {

        List<UserLog> userLogList = new ArrayList<>();

        try(SQLiteDatabase db = this.getReadableDatabase()) {
            // With the locale fixed, %d writes the byte 0 as the digit 0, which gives a clause
            // such as WHERE uploaded = 0 ORDER BY logid.
            String query = String.format(Locale.TRADITIONAL_CHINESE, "SELECT * FROM %s WHERE %s = %d ORDER BY %s", UserLogDatabaseHelper.TABLE_USER_LOG, UserLogDatabaseHelper.KEY_UPLOADED,
                    (byte) 0, UserLogDatabaseHelper.KEY_LOGID);

            try(Cursor c = db.rawQuery(query, null)) {
                if (c.moveToFirst()) {
                    do {
                        UserLog userLog = new UserLog();
                        userLog.setLogid(c.getInt(c.getColumnIndex(UserLogDatabaseHelper.KEY_LOGID)));
                        userLog.setUsername(c.getString(c.getColumnIndex(UserLogDatabaseHelper.KEY_USERNAME)));
                        userLog.setTargetid(c.getInt(c.getColumnIndex(UserLogDatabaseHelper.KEY_TARGETID)));
                        userLog.setCategory((byte) c.getInt(c.getColumnIndex(UserLogDatabaseHelper.KEY_CATEGORY)));
                        userLog.setLanguage(c.getInt(c.getColumnIndex(UserLogDatabaseHelper.KEY_LANGUAGE)));
                        userLog.setLogDatetime(c.getString(c.getColumnIndex(UserLogDatabaseHelper.KEY_LOG_DATETIME)));
                        userLog.setUploaded((byte) c.getInt(c.getColumnIndex(UserLogDatabaseHelper.KEY_UPLOADED)));

                        userLogList.add(userLog);
                    } while (c.moveToNext());
                }
            }
        }

        System.out.println("NOT YET UPLOAD SIZE " + userLogList.size());

        return userLogList;
    }

    /**
     * logid is left out of the values, so the INTEGER PRIMARY KEY column gets a new row id from
     * SQLite. That id, or -1 if the insert fails, is cast to int, stored back into userLog and
     * returned.
     */
    public int insert(UserLog userLog) {
        try(SQLiteDatabase db = this.getWritableDatabase()) {
            ContentValues initialValues = new ContentValues();

            initialValues.put(UserLogDatabaseHelper.KEY_USERNAME, userLog.getUsername());
            initialValues.put(UserLogDatabaseHelper.KEY_TARGETID, userLog.getTargetid());
            initialValues.put(UserLogDatabaseHelper.KEY_CATEGORY, userLog.getCategory());
            initialValues.put(UserLogDatabaseHelper.KEY_LANGUAGE, userLog.getLanguage());
            initialValues.put(UserLogDatabaseHelper.KEY_LOG_DATETIME, userLog.getLogDatetime());
            initialValues.put(UserLogDatabaseHelper.KEY_UPLOADED, userLog.getUploaded());

            int userLogID = (int) db.insert(UserLogDatabaseHelper.TABLE_USER_LOG, null, initialValues);

            userLog.setLogid(userLogID);

            System.out.println("UserLog inserted");

            return userLogID;
        }
    }

    /**
     * Overwrites every column except logid on the row whose logid matches userLog's. The id is
     * joined into the WHERE clause as text, and no row changes when it matches none.
     */
    public void update(UserLog userLog) {
        try(SQLiteDatabase db = this.getWritableDatabase()) {
            ContentValues args = new ContentValues();

            args.put(UserLogDatabaseHelper.KEY_USERNAME, userLog.getUsername());
            args.put(UserLogDatabaseHelper.KEY_TARGETID, userLog.getTargetid());
            args.put(UserLogDatabaseHelper.KEY_CATEGORY, userLog.getCategory());
            args.put(UserLogDatabaseHelper.KEY_LANGUAGE, userLog.getLanguage());
            args.put(UserLogDatabaseHelper.KEY_LOG_DATETIME, userLog.getLogDatetime());
            args.put(UserLogDatabaseHelper.KEY_UPLOADED, userLog.getUploaded());

            db.update(UserLogDatabaseHelper.TABLE_USER_LOG, args, UserLogDatabaseHelper.KEY_LOGID + " = " + userLog.getLogid(), null);
        }
    }
}

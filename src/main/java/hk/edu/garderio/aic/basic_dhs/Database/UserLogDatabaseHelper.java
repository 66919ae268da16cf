/*
 * Creates and versions its own user-log SQLite database, separate from the one behind
 * DatabaseHelper, holding a single user_log table. The column-name constants are package-visible
 * so UserLogDAO, which extends this class, can build its queries from them. On a version change,
 * onUpgrade keeps the existing logs by reading them out, rebuilding the table and inserting them
 * again.
 */
package hk.edu.garderio.aic.basic_dhs.Database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import hk.edu.garderio.aic.basic_dhs.Object.UserLog;

import java.util.List;

public class UserLogDatabaseHelper extends SQLiteOpenHelper {

    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "basic_dhs_user_log";

    static final String TABLE_USER_LOG = "user_log";

    // UserLog Table - column names
    static final String KEY_LOGID = "logid";
    static final String KEY_USERNAME = "username";
    static final String KEY_TARGETID = "targetid";
    static final String KEY_CATEGORY = "category";
    static final String KEY_LANGUAGE = "language";
    static final String KEY_LOG_DATETIME = "log_datetime";
    static final String KEY_UPLOADED = "uploaded";

    static final String KEY_NAME = "name";


    // Table Create Statements
    // User Log Table
    private static final String CREATE_TABLE_USER_LOG = "CREATE TABLE " + TABLE_USER_LOG
            + "("+KEY_LOGID+" INTEGER PRIMARY KEY,"
            + KEY_USERNAME + " TEXT,"
            + KEY_TARGETID + " INTEGER, "
            + KEY_CATEGORY + " INTEGER, "
            + KEY_LANGUAGE + " INTEGER, "
            + KEY_LOG_DATETIME + " TEXT, "
            + KEY_UPLOADED + " INTEGER "
            + ")";

    /**
     * Kept so that onUpgrade can construct a UserLogDAO.
     */
    Context context;

    public UserLogDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Drops the table with all its rows and recreates it empty through onCreate, so callers must
     * copy out any rows they want to keep before calling it.
     */
    public void deleteWholeDatabaseAndRecreate(final SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER_LOG);
        onCreate(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // creating required tables
        Log.i("Create DB", CREATE_TABLE_USER_LOG);
        db.execSQL(CREATE_TABLE_USER_LOG);

        Log.i("Create DB", "Finish create Table");
    }

    /**
     * Rows are read before the drop and inserted again after it. UserLogDAO.insert leaves out
     * logid, so the reinserted logs get fresh ids from SQLite in list order.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("onUpgrade", "Upgrade in progress");

        UserLogDAO userLogDAO = new UserLogDAO(context);
        List<UserLog> userLogList = userLogDAO.getAll();
        this.deleteWholeDatabaseAndRecreate(db);

        Log.i("onUpgrade", "Insert old record");
        for(UserLog userLog : userLogList) {
            userLogDAO.insert(userLog);
        }

        Log.i("onUpgrade", "Finish");
    }
}

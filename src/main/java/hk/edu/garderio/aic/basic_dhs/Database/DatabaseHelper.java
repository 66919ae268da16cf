/*
 * Defines the SQLite schema that every DAO subclass shares: table and column names, CREATE
 * statements for ten tables, and the version number that drives upgrades. The Android open helper
 * calls onCreate for a file with no schema and onUpgrade when the stored version is below
 * DATABASE_VERSION. onUpgrade pulls all rows into memory through the DAOs, drops and recreates
 * every table, then writes the rows back, filling gaps in ordering. The other public methods
 * either empty the content tables while keeping database_info, or drop everything, and one reads a
 * user_log table into UserLog objects.
 */
package hk.edu.garderio.aic.basic_dhs.Database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import hk.edu.garderio.aic.basic_dhs.Object.CourseAdmin;
import hk.edu.garderio.aic.basic_dhs.Object.DatabaseInfo;
import hk.edu.garderio.aic.basic_dhs.Object.Lecture;
import hk.edu.garderio.aic.basic_dhs.Object.LongCase;
import hk.edu.garderio.aic.basic_dhs.Object.ManualHeader;
import hk.edu.garderio.aic.basic_dhs.Object.ManualSubHeader;
import hk.edu.garderio.aic.basic_dhs.Object.ShortCase;
import hk.edu.garderio.aic.basic_dhs.Object.Simulation;
import hk.edu.garderio.aic.basic_dhs.Object.SkillStation;
import hk.edu.garderio.aic.basic_dhs.Object.TeachingAdult;
import hk.edu.garderio.aic.basic_dhs.Object.UserLog;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {

    // Database Version
    private static final int DATABASE_VERSION = 6;

    /**
     * Kept so onUpgrade can build the DAO helpers it needs; both constructors store the context
     * they are given.
     */
    Context context;


    // Table Names
    static final String TABLE_DATABASE_INFO = "database_info";
    /**
     * These names are package-private so the DAO subclasses in this package can build their
     * queries from the same strings.
     */
    static final String TABLE_MANUAL_HEADER = "manual_header";
    static final String TABLE_MANUAL_SUBHEADER = "manual_subheader";

    static final String TABLE_SHORT_CASE = "short_case";
    static final String TABLE_LONG_CASE = "long_case";
    static final String TABLE_SIMULATION = "simulation";
    static final String TABLE_SKILL_STATION = "skill_station";
    static final String TABLE_TEACHING_ADULTS = "teaching_adult";
    static final String TABLE_LECTURE = "lecture";
    static final String TABLE_COURSE_ADMIN = "course_admin";

    // Common column names
    static final String KEY_NAME = "name";

    // DATABASE_INFO Table - column names
    static final String KEY_DIID = "diid";
    /**
     * Version values are stored as TEXT; deleteRecordResetCurrentDatabaseInfo sets current_version
     * to an empty string rather than deleting the row.
     */
    static final String KEY_CUR_VERSION = "current_version";
    static final String KEY_LATEST_VERSION = "latest_version";
    static final String KEY_FILE_SIZE = "file_size";

    // MANUAL Table - column names
    static final String KEY_MHID = "mhid";
    static final String KEY_MSHID = "mshid";


    static final String KEY_LID = "lid";
    static final String KEY_PATH = "path";

    /**
     * The stored column names are "csid" and "lsid", so any hand-written SQL against short_case or
     * long_case must use these strings rather than ones built from the constant names.
     */
    static final String KEY_SCID = "csid";
    static final String KEY_LCID = "lsid";
    static final String KEY_SID = "sid";
    static final String KEY_SSID = "ssid";
    static final String KEY_TAID = "taid";
    static final String KEY_ORDERING = "ordering";
    static final String KEY_FILE_TYPE = "file_type";

    static final String KEY_CAID = "caid";
    /**
     * Only course_admin has this column.
     */
    static final String KEY_IS_PRINTABLE = "isPrintable";


    // Table Create Statements
    // DATABASE_INFO table create statement
    private static final String CREATE_TABLE_DATABASE_INFO = "CREATE TABLE IF NOT EXISTS " + TABLE_DATABASE_INFO
            + "(" + KEY_DIID + " INTEGER PRIMARY KEY," + KEY_NAME + " TEXT,"
            + KEY_CUR_VERSION + " TEXT," + KEY_LATEST_VERSION + " TEXT," + KEY_FILE_SIZE + " TEXT)";

    // MANUAL table create statement
    private static final String CREATE_TABLE_MANUAL_HEADER = "CREATE TABLE IF NOT EXISTS " + TABLE_MANUAL_HEADER
            + "(" + KEY_MHID + " INTEGER PRIMARY KEY," + KEY_NAME + " TEXT)";

    private static final String CREATE_TABLE_MANUAL_SUBHEADER = "CREATE TABLE IF NOT EXISTS " + TABLE_MANUAL_SUBHEADER
            + "(" + KEY_MSHID + " INTEGER PRIMARY KEY," + KEY_MHID + " INTEGER," + KEY_NAME + " TEXT,"
            + KEY_PATH + " TEXT)";

    // Short Case table create statement
    private static final String CREATE_TABLE_SHORT_CASE = "CREATE TABLE IF NOT EXISTS " + TABLE_SHORT_CASE
            + "(" + KEY_SCID + " INTEGER PRIMARY KEY," + KEY_NAME + " TEXT," + KEY_PATH + " TEXT,"
            + KEY_FILE_TYPE + " INTEGER," + KEY_ORDERING + " INTEGER" + ")";

    // Long Case table create statement
    private static final String CREATE_TABLE_LONG_CASE = "CREATE TABLE IF NOT EXISTS " + TABLE_LONG_CASE
            + "(" + KEY_LCID + " INTEGER PRIMARY KEY," + KEY_NAME + " TEXT," + KEY_PATH + " TEXT,"
            + KEY_FILE_TYPE + " INTEGER," + KEY_ORDERING + " INTEGER" + ")";

    // Simulation table create statement
    private static final String CREATE_TABLE_SIMULATION = "CREATE TABLE IF NOT EXISTS " + TABLE_SIMULATION
            + "(" + KEY_SID + " INTEGER PRIMARY KEY," + KEY_NAME + " TEXT," + KEY_PATH + " TEXT,"
            + KEY_FILE_TYPE + " INTEGER," + KEY_ORDERING + " INTEGER" + ")";

    // Skill Station table create statement
    private static final String CREATE_TABLE_SKILL_STATION = "CREATE TABLE IF NOT EXISTS " + TABLE_SKILL_STATION
            + "(" + KEY_SSID + " INTEGER PRIMARY KEY," + KEY_NAME + " TEXT," + KEY_PATH + " TEXT,"
            + KEY_FILE_TYPE + " INTEGER," + KEY_ORDERING + " INTEGER" + ")";

    // Teaching Adult table create statement
    private static final String CREATE_TABLE_TEACHING_ADULT = "CREATE TABLE IF NOT EXISTS " + TABLE_TEACHING_ADULTS
            + "(" + KEY_TAID + " INTEGER PRIMARY KEY," + KEY_NAME + " TEXT," + KEY_PATH + " TEXT,"
            + KEY_FILE_TYPE + " INTEGER," + KEY_ORDERING + " INTEGER" + ")";

    // LECTURE table create statement
    private static final String CREATE_TABLE_LECTURE = "CREATE TABLE IF NOT EXISTS " + TABLE_LECTURE
            + "(" + KEY_LID + " INTEGER PRIMARY KEY," + KEY_NAME + " TEXT," + KEY_PATH + " TEXT,"
             + KEY_ORDERING + " INTEGER" + ")";

    /**
     * Every CREATE uses IF NOT EXISTS, so running this one early in onUpgrade and again from
     * onCreate does no harm. course_admin is the only table with isPrintable, and lecture is the
     * only content table without file_type.
     */
    private static final String CREATE_TABLE_COURSE_ADMIN = "CREATE TABLE IF NOT EXISTS " + TABLE_COURSE_ADMIN
            + "(" + KEY_CAID + " INTEGER PRIMARY KEY," + KEY_NAME + " TEXT," + KEY_PATH + " TEXT,"
            + KEY_FILE_TYPE + " INTEGER," + KEY_ORDERING
            + " INTEGER," + KEY_IS_PRINTABLE
            + " INTEGER" + ")";

    /**
     * Uses the single file basic_dhs_db at DATABASE_VERSION; the open helper creates or upgrades
     * the file only when getReadableDatabase or getWritableDatabase is first called.
     */
    public DatabaseHelper(Context context) {
        super(context, "basic_dhs_db", null, DATABASE_VERSION);
        this.context = context;
        Log.i("DH", "basic_dhs_db");
        Log.i("Create DB", CREATE_TABLE_MANUAL_HEADER);
    }

    /**
     * Gives each screenSizeString its own database file, so "large" would map to
     * basic_dhs_db_large, each with its own stored version and its own upgrade.
     */
    public DatabaseHelper(Context context, String screenSizeString) {
        super(context, "basic_dhs_db_" + screenSizeString, null, DATABASE_VERSION);
        this.context = context;
        Log.i("DH", "basic_dhs_db_" + screenSizeString);
    }

    /**
     * Empties the nine content tables but keeps the database_info rows, blanking current_version
     * in each of them, so version metadata survives while the stored content is gone.
     */
    public void deleteRecordResetCurrentDatabaseInfo() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + TABLE_MANUAL_HEADER);
        db.execSQL("DELETE FROM " + TABLE_MANUAL_SUBHEADER);
        db.execSQL("DELETE FROM " + TABLE_SHORT_CASE);
        db.execSQL("DELETE FROM " + TABLE_LONG_CASE);
        db.execSQL("DELETE FROM " + TABLE_SIMULATION);
        db.execSQL("DELETE FROM " + TABLE_SKILL_STATION);
        db.execSQL("DELETE FROM " + TABLE_TEACHING_ADULTS);
        db.execSQL("DELETE FROM " + TABLE_LECTURE);
        db.execSQL("DELETE FROM " + TABLE_COURSE_ADMIN);
        db.execSQL("UPDATE " + TABLE_DATABASE_INFO + " SET " + KEY_CUR_VERSION + " = ''");
    }

    public void deleteWholeDatabaseAndRecreate() {
        SQLiteDatabase db = this.getWritableDatabase();
        deleteWholeDatabaseAndRecreate(db);
    }

    /**
     * Drops all ten tables, database_info included, then rebuilds them empty through onCreate, so
     * any row not saved beforehand is lost. The handle comes from the caller so this can run
     * inside onUpgrade on the database being upgraded.
     */
    public void deleteWholeDatabaseAndRecreate(SQLiteDatabase db) {
        // drop old tables
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DATABASE_INFO);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MANUAL_HEADER);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MANUAL_SUBHEADER);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SHORT_CASE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LONG_CASE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SIMULATION);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SKILL_STATION);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TEACHING_ADULTS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LECTURE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_COURSE_ADMIN);

        // create new tables
        onCreate(db);
    }

    /**
     * Called by the open helper when the file has no schema yet, and by
     * deleteWholeDatabaseAndRecreate after the drops; the statements only create tables, so every
     * table starts empty.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i("Create DB", CREATE_TABLE_MANUAL_HEADER);
        // creating required tables
        db.execSQL(CREATE_TABLE_DATABASE_INFO);
        db.execSQL(CREATE_TABLE_MANUAL_HEADER);
        db.execSQL(CREATE_TABLE_MANUAL_SUBHEADER);
        db.execSQL(CREATE_TABLE_SHORT_CASE);
        db.execSQL(CREATE_TABLE_LONG_CASE);
        db.execSQL(CREATE_TABLE_SIMULATION);
        db.execSQL(CREATE_TABLE_SKILL_STATION);
        db.execSQL(CREATE_TABLE_TEACHING_ADULT);
        db.execSQL(CREATE_TABLE_LECTURE);
        db.execSQL(CREATE_TABLE_COURSE_ADMIN);
        Log.i("Create DB", "Finish create Table");
    }

    /**
     * Order matters here. Every table is read through the current handle before
     * deleteWholeDatabaseAndRecreate drops it, and then the rows are reinserted into the new
     * schema. A schema from before course_admin gets that table first, empty, so it can be read.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        String methodName = "onUpgrade";
        Log.i(methodName, "Upgrade in progress");
        // on upgrade drop older tables
        DatabaseInfoDAO databaseInfoDAO = new DatabaseInfoDAO(context);
        // The DAOs are built here only for their query and insert code. Every call below passes
        // db, the handle being upgraded, so all reads and writes go through that handle.
        LectureDAO lectureDAO = new LectureDAO(context);
        ShortCaseDAO shortCaseDAO = new ShortCaseDAO(context);
        LongCaseDAO longCaseDAO = new LongCaseDAO(context);
        SimulationDAO simulationDAO = new SimulationDAO(context);
        SkillStationDAO skillStationDAO = new SkillStationDAO(context);
        TeachingAdultDAO teachingAdultDAO = new TeachingAdultDAO(context);
        ManualHeaderDAO manualHeaderDAO = new ManualHeaderDAO(context);
        ManualSubHeaderDAO manualSubHeaderDAO = new ManualSubHeaderDAO(context);
        CourseAdminDAO courseAdminDAO = new CourseAdminDAO(context);

        Log.i(methodName, "get list");
        // These reads run against the previous version's tables and columns; an exception here
        // stops the upgrade before anything is dropped.
        List<DatabaseInfo> toaddDatabaseInfo = databaseInfoDAO.getAllDatabaseInfo(db);
        List<Lecture> toaddLecture = lectureDAO.getAllOldLecture(db);
        List<ShortCase> toaddShortCase = shortCaseDAO.getAllOld(db);
        List<LongCase> toaddLongCase = longCaseDAO.getAllOld(db);
        List<Simulation> toaddSimulation = simulationDAO.getAllOld(db);
        List<SkillStation> toaddSkillStation = skillStationDAO.getAllOld(db);
        List<TeachingAdult> toaddTeachingAdult = teachingAdultDAO.getAllOld(db);
        List<ManualHeader> toaddManualHeader = manualHeaderDAO.getAllManualHeader(db);
        List<ManualSubHeader> toaddManualSubHeader = manualSubHeaderDAO.getAllManualSubheader(db);
        db.execSQL(CREATE_TABLE_COURSE_ADMIN);
        // getAll returns the course admin rows sorted by ordering, so they are reinserted in that
        // order.
        List<CourseAdmin> toaddCourseAdmin = courseAdminDAO.getAll(db);


        Log.i(methodName, "Delete and create table");
        // From this point the old tables are gone and only the in-memory lists hold the data.
        deleteWholeDatabaseAndRecreate(db);

        Log.i(methodName, "Insert old record");
        // orderingCounter is each row's 1-based position in its list, and it advances for every
        // row whether or not it was used. For example, lecture orderings 3, 0, -2 come out as 3,
        // 2, 3, because the second and third rows take their positions.
        int orderingCounter = 1;
        // database_info rows, like the manual header and subheader rows below, are written back as
        // they were read, with no ordering fix-up.
        for (DatabaseInfo toaddObj : toaddDatabaseInfo) {
            databaseInfoDAO.insertDatabaseInfo(db, toaddObj);
        }
        for (Lecture toaddObj : toaddLecture) {
            if (toaddObj.getOrdering() <= 0) toaddObj.setOrdering(orderingCounter);
            lectureDAO.insertLecture(db, toaddObj);
            orderingCounter++;
        }
        // Reset before each table so numbering restarts at 1 per table; the lecture loop used the
        // initial value set above.
        orderingCounter = 1;
        for (ShortCase toaddObj : toaddShortCase) {
            if (toaddObj.getOrdering() <= 0) toaddObj.setOrdering(orderingCounter);
            shortCaseDAO.insert(db, toaddObj);
            orderingCounter++;
        }
        orderingCounter = 1;
        for (LongCase toaddObj : toaddLongCase) {
            if (toaddObj.getOrdering() <= 0) toaddObj.setOrdering(orderingCounter);
            longCaseDAO.insert(db, toaddObj);
            orderingCounter++;
        }
        orderingCounter = 1;
        for (Simulation toaddObj : toaddSimulation) {
            if (toaddObj.getOrdering() <= 0) toaddObj.setOrdering(orderingCounter);
            simulationDAO.insert(db, toaddObj);
            orderingCounter++;
        }
        orderingCounter = 1;
        for (SkillStation toaddObj : toaddSkillStation) {
            if (toaddObj.getOrdering() <= 0) toaddObj.setOrdering(orderingCounter);
            skillStationDAO.insert(db, toaddObj);
            orderingCounter++;
        }
        orderingCounter = 1;
        for (TeachingAdult toaddObj : toaddTeachingAdult) {
            if (toaddObj.getOrdering() <= 0) toaddObj.setOrdering(orderingCounter);
            teachingAdultDAO.insert(db, toaddObj);
            orderingCounter++;
        }
        for (ManualHeader toaddObj : toaddManualHeader) {
            manualHeaderDAO.insertManualHeader(db, toaddObj);
        }
        for (ManualSubHeader toaddObj : toaddManualSubHeader) {
            manualSubHeaderDAO.insertManualSubheader(db, toaddObj);
        }
        // Course admin rows came with their ordering and are reinserted unchanged.
        for (CourseAdmin toaddObj : toaddCourseAdmin) {
            courseAdminDAO.insert(db, toaddObj);
        }
        Log.i(methodName, "Finish");
    }

    /**
     * Reads every row of a table named user_log, which none of this class's CREATE statements
     * produce, into UserLog objects. If the opened database has no such table, rawQuery throws
     * SQLiteException; an empty table returns an empty list.
     */
    public List<UserLog> retrieveOldUserLog() {
        List<UserLog> oldLogs = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();

        String oldTablename = "user_log";
        String selectQuery = "SELECT * FROM " + oldTablename;


        try (Cursor c = db.rawQuery(selectQuery, null)) {
            // looping through all rows and adding to list
            if (c.moveToFirst()) {
                do {
                    UserLog oldLog = new UserLog();
                    oldLog.setLogid(c.getInt(c.getColumnIndex("logid")));
                    oldLog.setUsername(c.getString(c.getColumnIndex("username")));
                    oldLog.setTargetid(c.getInt(c.getColumnIndex("targetid")));
                    // category and uploaded are narrowed to byte, so stored values outside -128 to
                    // 127 wrap around. Language is not read from the table; every row gets 1.
                    oldLog.setCategory((byte) c.getInt(c.getColumnIndex("category")));
                    oldLog.setLanguage(1);
                    oldLog.setLogDatetime(c.getString(c.getColumnIndex("log_datetime")));
                    oldLog.setUploaded((byte) c.getInt(c.getColumnIndex("uploaded")));
                    oldLogs.add(oldLog);
                } while (c.moveToNext());
            }
        }
        return oldLogs;
    }
}

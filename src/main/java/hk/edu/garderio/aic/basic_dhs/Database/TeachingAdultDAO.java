/*
 * Reads and writes rows of the teaching-adult table as TeachingAdult objects, using the table and
 * column names inherited from DatabaseHelper. Each method that takes no database opens one, hands
 * it to the overload that takes a SQLiteDatabase, and closes it when the try block ends. Those
 * overloads leave the passed database open, so a caller can run several steps on one connection.
 * getAll sorts by the ordering column and fills it in; getAllOld sorts by taid and does not read
 * ordering.
 */
package hk.edu.garderio.aic.basic_dhs.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import hk.edu.garderio.aic.basic_dhs.Object.TeachingAdult;

import java.util.ArrayList;
import java.util.List;

public class TeachingAdultDAO extends DatabaseHelper {

    public TeachingAdultDAO(Context context) {
        super(context);
    }

    public TeachingAdultDAO(Context context, String databaseName) {
        super(context, databaseName);
    }

    /**
     * Passing null as the WHERE clause deletes every row of the table, and the try block closes
     * the database afterwards.
     */
    public void deleteAllRecord() {

        try(SQLiteDatabase db = this.getWritableDatabase()) {
            db.delete(TABLE_TEACHING_ADULTS, null, null);
        }
    }

    public List<TeachingAdult> getAll() {

        try(final SQLiteDatabase db = this.getReadableDatabase()) {
            return this.getAll(db);
        }
    }

    /**
     * Walks the cursor from its first row to its last. On an empty table moveToFirst returns false
     * and an empty list comes back, never null.
     */
    public List<TeachingAdult> getAll(final SQLiteDatabase db) {

        List<TeachingAdult> teachingAdultList = new ArrayList<>();

        String query = String.format("SELECT * FROM %s ORDER BY %s", TABLE_TEACHING_ADULTS, KEY_ORDERING);

        try(Cursor c = db.rawQuery(query, null)) {
            if (c.moveToFirst()) {
                do {
                    TeachingAdult adult = new TeachingAdult();
                    adult.setTaid(c.getInt(c.getColumnIndex(KEY_TAID)));
                    adult.setName(c.getString(c.getColumnIndex(KEY_NAME)));
                    adult.setPath(c.getString(c.getColumnIndex(KEY_PATH)));
                    adult.setFileType(c.getInt(c.getColumnIndex(KEY_FILE_TYPE)));
                    adult.setOrdering(c.getInt(c.getColumnIndex(KEY_ORDERING)));
                    teachingAdultList.add(adult);
                } while (c.moveToNext());
            }
        }

        return teachingAdultList;
    }

    /**
     * Maps rows the same way as getAll but orders them by taid and skips the ordering column, so
     * each object keeps whatever ordering value a new TeachingAdult starts with.
     */
    public List<TeachingAdult> getAllOld(final SQLiteDatabase db) {

        List<TeachingAdult> teachingAdultList = new ArrayList<>();

        String query = String.format("SELECT * FROM %s ORDER BY %s", TABLE_TEACHING_ADULTS, KEY_TAID);

        try(Cursor c = db.rawQuery(query, null)) {
            if (c.moveToFirst()) {
                do {
                    TeachingAdult adult = new TeachingAdult();
                    adult.setTaid(c.getInt(c.getColumnIndex(KEY_TAID)));
                    adult.setName(c.getString(c.getColumnIndex(KEY_NAME)));
                    adult.setPath(c.getString(c.getColumnIndex(KEY_PATH)));
                    adult.setFileType(c.getInt(c.getColumnIndex(KEY_FILE_TYPE)));
                    teachingAdultList.add(adult);
                } while (c.moveToNext());
            }
        }

        return teachingAdultList;
    }

    public int insert(TeachingAdult adult) {

        try(SQLiteDatabase db = this.getWritableDatabase()) {
            return this.insert(db, adult);
        }
    }

    /**
     * Writes every field, taid included, so the row's taid comes from the object.
     * SQLiteDatabase.insert returns the new row id, or -1 on failure, and that value is narrowed
     * to int here.
     */
    public int insert(SQLiteDatabase db, TeachingAdult adult) {

        ContentValues initialValues = new ContentValues();

        initialValues.put(KEY_TAID, adult.getTaid());
        initialValues.put(KEY_NAME, adult.getName());
        initialValues.put(KEY_PATH, adult.getPath());
        initialValues.put(KEY_FILE_TYPE, adult.getFileType());
        initialValues.put(KEY_ORDERING, adult.getOrdering());

        long taid = db.insert(TABLE_TEACHING_ADULTS, null, initialValues);

        Log.i("Insert Teaching Adult ", adult.getName() + " inserted");

        return (int) taid;
    }
}

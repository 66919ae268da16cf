package hk.edu.garderio.aic.basic_dhs.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import hk.edu.garderio.aic.basic_dhs.Object.TeachingAdult;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for the teaching_adult table. Each method without a database argument opens its own
 * connection and closes it on return.
 */
public class TeachingAdultDAO extends DatabaseHelper {

    public TeachingAdultDAO(Context context) {
        super(context);
    }

    public TeachingAdultDAO(Context context, String databaseName) {
        super(context, databaseName);
    }

    public void deleteAllRecord() {

        // The connection is closed when the block exits. Every row is removed, and an empty table
        // is a no-op.
        try(SQLiteDatabase db = this.getWritableDatabase()) {
            db.delete("teaching_adult", null, null);
        }
    }

    public List<TeachingAdult> getAll() {

        try(final SQLiteDatabase db = this.getReadableDatabase()) {
            return this.getAll(db);
        }
    }

    /**
     * The caller keeps ownership of db, and this method does not close it. Rows come back sorted
     * by ordering, and an empty table gives an empty list.
     */
    public List<TeachingAdult> getAll(final SQLiteDatabase db) {

        List<TeachingAdult> teachingAdultList = new ArrayList<>();

        String query = String.format("SELECT * FROM %s ORDER BY %s", "teaching_adult", "ordering");

        try(Cursor c = db.rawQuery(query, null)) {
            if (c.moveToFirst()) {
                do {
                    TeachingAdult adult = new TeachingAdult();
                    adult.setTaid(c.getInt(c.getColumnIndex("taid")));
                    adult.setName(c.getString(c.getColumnIndex("name")));
                    adult.setPath(c.getString(c.getColumnIndex("path")));
                    adult.setFileType(c.getInt(c.getColumnIndex("file_type")));
                    adult.setOrdering(c.getInt(c.getColumnIndex("ordering")));
                    teachingAdultList.add(adult);
                } while (c.moveToNext());
            }
        }

        return teachingAdultList;
    }

    /**
     * Sorted by taid, and the ordering column is never read. It therefore runs against a table
     * that lacks that column, and the ordering fields stay at their default.
     */
    public List<TeachingAdult> getAllOld(final SQLiteDatabase db) {

        List<TeachingAdult> teachingAdultList = new ArrayList<>();

        String query = String.format("SELECT * FROM %s ORDER BY %s", "teaching_adult", "taid");

        try(Cursor c = db.rawQuery(query, null)) {
            if (c.moveToFirst()) {
                do {
                    TeachingAdult adult = new TeachingAdult();
                    adult.setTaid(c.getInt(c.getColumnIndex("taid")));
                    adult.setName(c.getString(c.getColumnIndex("name")));
                    adult.setPath(c.getString(c.getColumnIndex("path")));
                    adult.setFileType(c.getInt(c.getColumnIndex("file_type")));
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
     * The caller owns db. The taid comes from the object, not the database.
     */
    public int insert(SQLiteDatabase db, TeachingAdult adult) {

        ContentValues initialValues = new ContentValues();

        initialValues.put("taid", adult.getTaid());
        initialValues.put("name", adult.getName());
        initialValues.put("path", adult.getPath());
        initialValues.put("file_type", adult.getFileType());
        initialValues.put("ordering", adult.getOrdering());

        // SQLiteDatabase.insert returns -1 on failure. That value is passed through the int cast
        // and returned, and the log line below still runs.
        long taid = db.insert("teaching_adult", null, initialValues);

        Log.i("Insert Teaching Adult ", adult.getName() + " inserted");

        return (int) taid;
    }
}

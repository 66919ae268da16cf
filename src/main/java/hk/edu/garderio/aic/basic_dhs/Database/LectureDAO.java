/*
 * Stores and reads lecture rows, each with a lid, name, path and ordering, in the lecture table
 * named by DatabaseHelper. Methods without a SQLiteDatabase argument open one, delegate to the
 * matching overload, and close it. Overloads that take one leave it open for the caller.
 */
package hk.edu.garderio.aic.basic_dhs.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import hk.edu.garderio.aic.basic_dhs.Object.Lecture;

import java.util.ArrayList;
import java.util.List;

public class LectureDAO extends DatabaseHelper {
    public LectureDAO(Context context) {
        super(context);
    }

    public LectureDAO(Context context, String databaseName) {
        super(context, databaseName);
    }

    /**
     * A null where clause deletes every row of the lecture table.
     */
    public void deleteAllRecord() {
        try (SQLiteDatabase db = this.getWritableDatabase()) {
            db.delete(TABLE_LECTURE, null, null);
        }
    }

    public List<Lecture> getAllLecture() {
        List<Lecture> lectureList;
        try (SQLiteDatabase db = this.getReadableDatabase()) {
            lectureList = this.getAllLecture(db);
        }
        return lectureList;
    }

    /**
     * Rows are sorted by the ordering column, not by lid. An empty table gives an empty list.
     */
    public List<Lecture> getAllLecture(SQLiteDatabase db) {
        List<Lecture> lectureList = new ArrayList<>();
        String selectQuery = String.format("SELECT * FROM %s ORDER BY %s", TABLE_LECTURE, KEY_ORDERING);
        try (Cursor cursor = db.rawQuery(selectQuery, null)) {
            if (cursor.moveToFirst()) {
                do {
                    Lecture lecture = new Lecture();
                    lecture.setLid(cursor.getInt(cursor.getColumnIndex(KEY_LID)));
                    lecture.setName(cursor.getString(cursor.getColumnIndex(KEY_NAME)));
                    lecture.setPath(cursor.getString(cursor.getColumnIndex(KEY_PATH)));
                    lecture.setOrdering(cursor.getInt(cursor.getColumnIndex(KEY_ORDERING)));
                    lectureList.add(lecture);
                } while (cursor.moveToNext());
            }
        }
        return lectureList;
    }

    /**
     * Sorted by lid, and never reads the ordering column, so each Lecture keeps whatever ordering
     * its constructor gives it.
     */
    public List<Lecture> getAllOldLecture(SQLiteDatabase db) {
        List<Lecture> lectureList = new ArrayList<>();
        String selectQuery = String.format("SELECT * FROM %s ORDER BY %s", TABLE_LECTURE, KEY_LID);
        try (Cursor cursor = db.rawQuery(selectQuery, null)) {
            if (cursor.moveToFirst()) {
                do {
                    Lecture lecture = new Lecture();
                    lecture.setLid(cursor.getInt(cursor.getColumnIndex(KEY_LID)));
                    lecture.setName(cursor.getString(cursor.getColumnIndex(KEY_NAME)));
                    lecture.setPath(cursor.getString(cursor.getColumnIndex(KEY_PATH)));
                    lectureList.add(lecture);
                } while (cursor.moveToNext());
            }
        }
        return lectureList;
    }

    /**
     * The lecture must not be null here, since getLid is called at once; only the one-argument
     * overload filters null. A lid of 0 leaves the key to SQLite, and if insert fails its -1
     * becomes the lid.
     */
    public void insertLecture(SQLiteDatabase db, Lecture lecture) {
        ContentValues values = new ContentValues();
        if (lecture.getLid() != 0) {
            values.put(KEY_LID, lecture.getLid());
        }
        values.put(KEY_NAME, lecture.getName());
        values.put(KEY_PATH, lecture.getPath());
        values.put(KEY_ORDERING, lecture.getOrdering());
        long lid = db.insert(TABLE_LECTURE, null, values);
        // The key the table gave is kept; a given lid is left as it is.
        if (lecture.getLid() == 0) {
            lecture.setLid((int) lid);
        }
    }

    public void insertLecture(Lecture lecture) {
        if (lecture == null) {
            return;
        }
        try (SQLiteDatabase db = this.getWritableDatabase()) {
            this.insertLecture(db, lecture);
        }
    }
}

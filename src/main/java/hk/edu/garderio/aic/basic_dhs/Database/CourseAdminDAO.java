/*
 * Reads and writes rows of the course_admin table, using the table and column names it inherits
 * from DatabaseHelper. Each operation comes in two forms. The first opens its own handle and
 * closes it when the try block ends. The second takes a handle the caller already holds, which is
 * how onUpgrade reads and reinserts course admin rows while the database is being upgraded.
 */
package hk.edu.garderio.aic.basic_dhs.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import hk.edu.garderio.aic.basic_dhs.Object.CourseAdmin;

import java.util.ArrayList;
import java.util.List;

public class CourseAdminDAO extends DatabaseHelper {
    public CourseAdminDAO(Context context) {
        super(context);
    }

    public CourseAdminDAO(Context context, String screenSizeString) {
        super(context, screenSizeString);
    }

    /**
     * A null where clause removes every row, while the table itself stays in place.
     */
    public void deleteAllRecord() {
        try (SQLiteDatabase db = getWritableDatabase();){
            db.delete(TABLE_COURSE_ADMIN, null, null);
        }
    }


    // Get
    public List<CourseAdmin> getAll() {
        try (SQLiteDatabase db = getReadableDatabase()){
            return getAll(db);
        }
    }
    /**
     * Rows come back sorted by the ordering column. An empty table yields an empty list, not null,
     * and the caller's handle is left open.
     */
    public List<CourseAdmin> getAll(SQLiteDatabase database) {
        List<CourseAdmin> objects = new ArrayList<CourseAdmin>();
        String selectQuery = String.format("SELECT * FROM %s ORDER BY %s", TABLE_COURSE_ADMIN, KEY_ORDERING);
        try (Cursor c = database.rawQuery(selectQuery, null)) {
            // looping through all rows and adding to list
            if (c.moveToFirst()) {
                do {
                    CourseAdmin o = new CourseAdmin();
                    o.setCaid(c.getInt(c.getColumnIndex(KEY_CAID)));
                    o.setName(c.getString(c.getColumnIndex(KEY_NAME)));
                    o.setPath(c.getString(c.getColumnIndex(KEY_PATH)));
                    o.setFileType(c.getInt(c.getColumnIndex(KEY_FILE_TYPE)));
                    o.setOrdering(c.getInt(c.getColumnIndex(KEY_ORDERING)));
                    o.setIsPrintable(c.getInt(c.getColumnIndex(KEY_IS_PRINTABLE)));

                    // adding to object list
                    objects.add(o);
                } while (c.moveToNext());
            }
        }
        return objects;
    }


    //Insert
    public int insert(CourseAdmin obj) {
        try (SQLiteDatabase db = getWritableDatabase()){
            return insert(db, obj);
        }
    }
    /**
     * The caid is written from the object rather than generated, so reinserted rows keep their
     * ids. SQLiteDatabase.insert returns -1 when the row cannot be written, and the long row id is
     * narrowed to int before it is returned.
     */
    public int insert(SQLiteDatabase database, CourseAdmin obj) {
        ContentValues values = new ContentValues();
        values.put(KEY_CAID, obj.getCaid());
        values.put(KEY_NAME, obj.getName());
        values.put(KEY_PATH, obj.getPath());
        values.put(KEY_FILE_TYPE, obj.getFileType());
        values.put(KEY_ORDERING, obj.getOrdering());
        values.put(KEY_IS_PRINTABLE, obj.getIsPrintable());
        long id = database.insert(TABLE_COURSE_ADMIN, null, values);
        Log.i("Insert Course Admin", obj.getName() + " inserted");
        return (int) id;
    }
}

/*
 * Each test builds or alters the on-disk file basic_dhs_db_en directly, then opens it through a
 * DAO so that DatabaseHelper runs its open path. The first two tests leave the file at user
 * version 5, so the next DAO open upgrades from 5. The third checks that an insert writes the
 * generated key back into the object passed in.
 */
package hk.edu.garderio.aic.basic_dhs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import hk.edu.garderio.aic.basic_dhs.Database.CourseAdminDAO;
import hk.edu.garderio.aic.basic_dhs.Database.DatabaseInfoDAO;
import hk.edu.garderio.aic.basic_dhs.Database.LectureDAO;
import hk.edu.garderio.aic.basic_dhs.Database.ShortCaseDAO;
import hk.edu.garderio.aic.basic_dhs.Object.CourseAdmin;
import hk.edu.garderio.aic.basic_dhs.Object.DatabaseInfo;
import hk.edu.garderio.aic.basic_dhs.Object.Lecture;
import hk.edu.garderio.aic.basic_dhs.Object.ShortCase;

/**
 * The schema upgrade keeps an older database's rows, and an insert keeps the key its record gets.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    @Test
    public void anUpgradeKeepsRowsAndNumbersThoseWithoutAnOrdering() {
        Application app = RuntimeEnvironment.getApplication();
        // Builds the version 5 layout by hand: the lecture and case tables have no ordering
        // column, and there is no course_admin table.
        try (SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("basic_dhs_db_en"), null)) {
            old.execSQL("CREATE TABLE database_info (diid INTEGER PRIMARY KEY, name TEXT, current_version TEXT,"
                    + " latest_version TEXT, file_size TEXT)");
            old.execSQL("CREATE TABLE manual_header (mhid INTEGER PRIMARY KEY, name TEXT)");
            old.execSQL("CREATE TABLE manual_subheader (mshid INTEGER PRIMARY KEY, mhid INTEGER, name TEXT, path TEXT)");
            old.execSQL("CREATE TABLE lecture (lid INTEGER PRIMARY KEY, name TEXT, path TEXT)");
            old.execSQL("CREATE TABLE short_case (csid INTEGER PRIMARY KEY, name TEXT, path TEXT, file_type INTEGER)");
            for (String table : new String[]{"long_case (lsid", "simulation (sid", "skill_station (ssid", "teaching_adult (taid"})
                old.execSQL("CREATE TABLE " + table + " INTEGER PRIMARY KEY, name TEXT, path TEXT, file_type INTEGER)");
            // A current version of 3.0 that must still be there after the upgrade.
            old.execSQL("INSERT INTO database_info VALUES (?, ?, ?, ?, ?)", new Object[]{2, "short_case", "3.0", "4.0", "5 KB"});
            // Id 9 is inserted before id 4. After the upgrade id 4 holds ordering 1 and id 9 holds
            // ordering 2, so the numbering follows the ids, not the insert order.
            old.execSQL("INSERT INTO short_case VALUES (?, ?, ?, ?), (?, ?, ?, ?)",
                    new Object[]{9, "Later", "b.html", 1, 4, "Earlier", "a.html", 4});
            old.execSQL("INSERT INTO lecture VALUES (?, ?, ?)", new Object[]{1, "Shock", "shock.pdf"});
            // Marks the file as version 5, so the DAO's helper finds an older version and upgrades
            // it.
            old.setVersion(5);
        }

        List<ShortCase> cases = new ShortCaseDAO(app, "en").getAll();
        assertEquals("Earlier", cases.get(0).getName());
        assertEquals(1, cases.get(0).getOrdering());
        assertEquals(4, cases.get(0).getFileType());
        assertEquals("Later", cases.get(1).getName());
        assertEquals(2, cases.get(1).getOrdering());
        assertEquals(1, new LectureDAO(app, "en").getAllLecture().get(0).getOrdering());
        assertEquals("3.0", new DatabaseInfoDAO(app, "en").getDatabaseInfo("short_case").getCurrentVersion());
        // The upgrade creates course_admin, and it starts empty.
        assertTrue(new CourseAdminDAO(app, "en").getAll().isEmpty());
    }

    @Test
    public void anUpgradeKeepsCourseAdminRows() {
        Application app = RuntimeEnvironment.getApplication();
        CourseAdmin timetable = new CourseAdmin();
        timetable.setCaid(3);
        timetable.setName("Timetable");
        timetable.setOrdering(1);
        // This insert creates the file with the current layout, course_admin included.
        new CourseAdminDAO(app, "en").insert(timetable);
        // Flags 0 is OPEN_READWRITE. Setting the version back to 5 makes the next open run the
        // upgrade over a table that already holds a row, and that row must survive.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("basic_dhs_db_en").getPath(), null, 0)) {
            db.setVersion(5);
        }
        assertEquals("Timetable", new CourseAdminDAO(app, "en").getAll().get(0).getName());
    }

    @Test
    public void aRecordWithoutAnIdTakesTheKeyTheTableGivesIt() {
        Application app = RuntimeEnvironment.getApplication();
        // No id is set, so the table assigns one, and the insert must copy it back into info.
        DatabaseInfo info = new DatabaseInfo();
        info.setName("manual");
        new DatabaseInfoDAO(app, "en").insertDatabaseInfo(info);
        assertEquals(new DatabaseInfoDAO(app, "en").getDatabaseInfo("manual").getId(), info.getId());
        // lid starts at 0 and must become the key the table gives the row.
        Lecture lecture = new Lecture();
        lecture.setName("Shock");
        new LectureDAO(app, "en").insertLecture(lecture);
        assertEquals(new LectureDAO(app, "en").getAllLecture().get(0).getLid(), lecture.getLid());
    }
}

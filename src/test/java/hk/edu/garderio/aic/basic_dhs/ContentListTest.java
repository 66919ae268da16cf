/*
 * Fills the English content database directly with SQL, opens each list screen, taps rows and
 * checks the intent each tap starts. The checks cover the target activity class and a path extra
 * built from the files directory, "en" and the table name. SCREENS lets one loop treat seven
 * screens alike, and user-log rows are read and then cleared inside each pass. Lecture rows are
 * handled apart, since their table has no file_type column and their viewer is chosen by
 * extension.
 */
package hk.edu.garderio.aic.basic_dhs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.InputStream;

import hk.edu.garderio.aic.basic_dhs.Database.DatabaseHelper;
import hk.edu.garderio.aic.basic_dhs.Database.UserLogDAO;
import hk.edu.garderio.aic.basic_dhs.Object.UserLog;

/**
 * The learning objectives and the content lists, with the viewer each row opens and
 * the user log it writes.
 */
public class ContentListTest extends AppTestBase {

    /** Screen, table, id column, user-log category, name view. */
    private static final Object[][] SCREENS = {
            {ShortCaseActivity.class, "short_case", "csid", 2, R.id.tvName},
            {LongCaseActivity.class, "long_case", "lsid", 3, R.id.tvName},
            {SimulationActivity.class, "simulation", "sid", 4, R.id.tvName},
            {SkillStationActivity.class, "skill_station", "ssid", 5, R.id.tvName},
            {TeachingAdultActivity.class, "teaching_adult", "taid", 7, R.id.tvName},
            {LectureActivity.class, "lecture", "lid", 8, R.id.tvLectureName},
            {CourseAdminActivity.class, "course_admin", "caid", 10, R.id.tvName}};

    /**
     * The table and id column are joined into the SQL from SCREENS, while the values are bound.
     * fileType is dropped for lecture because that table has no such column.
     */
    private void insert(String table, String idColumn, int id, String name, String path, int fileType, int ordering) {
        // Uses the "en" database, which matches the English setup in AppTestBase. The handle is
        // closed after each insert.
        try (SQLiteDatabase db = new DatabaseHelper(app, "en").getWritableDatabase()) {
            if (table.equals("lecture"))
                db.execSQL("INSERT INTO lecture (lid, name, path, ordering) VALUES (?, ?, ?, ?)",
                        new Object[]{id, name, path, ordering});
            else
                db.execSQL("INSERT INTO " + table + " (" + idColumn + ", name, path, file_type, ordering) VALUES (?, ?, ?, ?, ?)",
                        new Object[]{id, name, path, fileType, ordering});
        }
    }

    /**
     * The argument is typed Object so that SCREENS cells can be passed as they are. setup runs the
     * activity through resume, so the list has been filled.
     */
    private Activity open(Object screen) {
        return Robolectric.buildActivity(((Class<?>) screen).asSubclass(Activity.class)).setup().get();
    }

    /**
     * Taps the row, then waits until the screen has started an activity and returns that intent.
     */
    private Intent tap(Activity list, int position) {
        tapRow(list.findViewById(R.id.recyclerView), position);
        return nextStarted(list);
    }

    /**
     * For example, "short_case" gives <filesDir>/en/short_case/.
     */
    private String folder(String table) {
        return app.getFilesDir() + "/en/" + table + "/";
    }

    @Test
    public void learningObjectivesListAndShowTheirPageFromTheAssets() throws Exception {
        Activity list = Robolectric.buildActivity(LearningObjectiveActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // All 25 rows come from the assets, since no rows are inserted.
        assertEquals(25, rows.getAdapter().getItemCount());
        assertEquals("3. Acute respiratory failure", rowText(rows, 2, R.id.tvName));
        Intent page = tap(list, 2);
        assertEquals("learning-objective-3.html", page.getStringExtra("path"));

        Activity shown = Robolectric.buildActivity(LearningObjectiveWebViewActivity.class, page).setup().get();
        assertEquals("3. Acute respiratory failure", shown.getTitle());
        assertEquals("file:///android_asset/learning-objective-3.html",
                shadowOf((WebView) shown.findViewById(R.id.webView)).getLastLoadedUrl());
        // Reads the asset itself, so the page's title must match the row text.
        try (InputStream asset = app.getAssets().open("learning-objective-3.html")) {
            assertTrue(new String(asset.readAllBytes()).contains("<title>3. Acute respiratory failure</title>"));
        }
    }

    @Test
    public void listsShowRowsInOrderAndATapOpensTheRowAndLogsItsCategory() {
        for (Object[] screen : SCREENS) {
            String table = (String) screen[1];
            // Ids and orderings run opposite ways: id 11 has ordering 2, and id 12 has ordering 1.
            // "First" at position 0 therefore shows that rows are sorted by ordering, not by id or
            // by insert order.
            insert(table, (String) screen[2], 11, "Second", "b.html", 1, 2);
            insert(table, (String) screen[2], 12, "First", "a.html", 1, 1);
            Activity list = open(screen[0]);
            RecyclerView rows = list.findViewById(R.id.recyclerView);
            assertEquals(table, "First", rowText(rows, 0, (Integer) screen[4]));
            assertEquals(table, "Second", rowText(rows, 1, (Integer) screen[4]));

            Intent viewer = tap(list, 0);
            assertEquals(table, WebViewActivity.class.getName(), viewer.getComponent().getClassName());
            assertEquals(folder(table) + "a.html", viewer.getStringExtra("path"));
            // get(0) is this tap's log, because the log is cleared at the end of each pass. A tap
            // on id 12 logs target 12 with uploaded at 0.
            UserLog log = new UserLogDAO(app).getAll().get(0);
            assertEquals(table, (int) (Integer) screen[3], log.getCategory());
            assertEquals(12, log.getTargetid());
            assertEquals(0, log.getUploaded());
            new UserLogDAO(app).deleteAllRecord();
        }
    }

    @Test
    public void theFileTypeChoosesTheViewerAndSlidesOpenTheirPdf() {
        for (Object[] screen : SCREENS) {
            String table = (String) screen[1];
            // Lecture is covered by lecturesOpenByTheirExtension.
            if (table.equals("lecture")) continue;
            // File type 6 opens the video player with a filePath extra. Type 3 opens the PDF named
            // by the path without its extension plus "_powerpoint.pdf", so s.pptx becomes
            // s_powerpoint.pdf and t.ppt becomes t_powerpoint.pdf. Type 4 opens the path as it is.
            insert(table, (String) screen[2], 1, "Video", "v.mp4", 6, 1);
            insert(table, (String) screen[2], 2, "Slides", "s.pptx", 3, 2);
            insert(table, (String) screen[2], 3, "Old slides", "t.ppt", 3, 3);
            insert(table, (String) screen[2], 4, "Document", "d.pdf", 4, 4);
            Activity list = open(screen[0]);
            Intent video = tap(list, 0);
            assertEquals(table, VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
            assertEquals(folder(table) + "v.mp4", video.getStringExtra("filePath"));
            String[] pdfs = {"s_powerpoint.pdf", "t_powerpoint.pdf", "d.pdf"};
            for (int i = 0; i < pdfs.length; i++) {
                Intent pdf = tap(list, i + 1);
                assertEquals(table, PdfViewerActivity.class.getName(), pdf.getComponent().getClassName());
                assertEquals(folder(table) + pdfs[i], pdf.getStringExtra("path"));
            }
        }
        try (SQLiteDatabase db = new DatabaseHelper(app, "en").getWritableDatabase()) {
            // Marks only caid 4, the Document row at position 3, as printable. Each
            // getBooleanExtra default is the opposite of the expected value, so a missing extra
            // fails.
            db.execSQL("UPDATE course_admin SET isPrintable = ? WHERE caid = ?", new Object[]{1, 4});
        }
        Activity courseAdmin = open(CourseAdminActivity.class);
        assertEquals(false, tap(courseAdmin, 2).getBooleanExtra("printable", true));
        assertEquals(true, tap(courseAdmin, 3).getBooleanExtra("printable", false));
    }

    @Test
    public void lecturesOpenByTheirExtension() {
        String[] paths = {"l.pdf", "l.mp4", "l.html", "deck.pptx", "old.ppt"};
        for (int i = 0; i < paths.length; i++)
            insert("lecture", "lid", i + 1, paths[i], paths[i], 0, i + 1);
        Activity list = open(LectureActivity.class);
        // pptx and ppt lectures open <name without extension>/index.html in the web viewer, so
        // deck.pptx becomes deck/index.html.
        Object[][] expected = {{PdfViewerActivity.class, "path", "l.pdf"}, {VideoPlayerActivity.class, "filePath", "l.mp4"},
                {WebViewActivity.class, "path", "l.html"}, {WebViewActivity.class, "path", "deck/index.html"},
                {WebViewActivity.class, "path", "old/index.html"}};
        for (int i = 0; i < expected.length; i++) {
            Intent viewer = tap(list, i);
            assertEquals(((Class<?>) expected[i][0]).getName(), viewer.getComponent().getClassName());
            assertEquals(folder("lecture") + expected[i][2], viewer.getStringExtra((String) expected[i][1]));
        }
    }

    @Test
    public void emptyListsShowTheirMessage() {
        // Nothing is inserted, so each table is empty. ManualActivity has its own wording.
        Object[][] messages = {{ShortCaseActivity.class, "There is no short case."}, {LongCaseActivity.class, "There is no long case."},
                {SimulationActivity.class, "There is no simulation."}, {SkillStationActivity.class, "There is no skill station."},
                {TeachingAdultActivity.class, "There is no teaching adult document."}, {LectureActivity.class, "There is no lecture."},
                {CourseAdminActivity.class, "There is no course admin document."}, {ManualActivity.class, "Database is empty"}};
        for (Object[] message : messages) {
            Activity list = open(message[0]);
            assertEquals(message[1], ((TextView) list.findViewById(R.id.textImageView)).getText().toString());
            assertEquals(View.GONE, list.findViewById(R.id.recyclerView).getVisibility());
        }
    }
}

/*
 * Before each test, PerformCheckAppDatabase runs on the calling thread to fill the latest versions
 * from ServerStandIn. Each test then opens DatabaseUpdateActivity and reads rows as children of
 * containerLayout by index. A click on a row's update button finishes later, so the checks wait
 * with until for the row's summary text. pendingUpdates rises to 1 on a click and must be back at
 * 0 after a success or any error.
 */
package hk.edu.garderio.aic.basic_dhs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import hk.edu.garderio.aic.basic_dhs.Database.DatabaseHelper;
import hk.edu.garderio.aic.basic_dhs.Database.DatabaseInfoDAO;
import hk.edu.garderio.aic.basic_dhs.Database.ShortCaseDAO;
import hk.edu.garderio.aic.basic_dhs.Object.DatabaseInfo;
import hk.edu.garderio.aic.basic_dhs.SupportClass.PerformCheckAppDatabase;

/**
 * The database update screen, its rows, its downloads and their errors.
 */
public class DatabaseUpdateTest extends AppTestBase {

    /** Children of the screen: the English header, its ten rows, then the French header and rows. */
    private static final int EN_HEADER = 0, EN_SHORT_CASE = 2, EN_LONG_CASE = 3, EN_SIMULATION = 4, FR_HEADER = 11;

    /**
     * Set by open, which every test calls before reading rows.
     */
    private DatabaseUpdateActivity screen;

    @Before
    public void latestVersionsChecked() {
        // Calling run instead of starting a thread makes the check finish before the test body
        // begins.
        new PerformCheckAppDatabase(null, app).run();
    }

    private void open() {
        screen = Robolectric.buildActivity(DatabaseUpdateActivity.class).setup().get();
    }

    /**
     * The child index picks the row, and the id picks the view inside it.
     */
    private String text(int child, int id) {
        return ((TextView) screen.containerLayout.getChildAt(child).findViewById(id)).getText().toString();
    }

    private Button button(int child) {
        return screen.containerLayout.getChildAt(child).findViewById(R.id.btnUpdate);
    }

    /**
     * Writes database_info directly, then reloads DatabaseInfo so the values the screen reads
     * match the table.
     */
    private void setVersions(String language, String name, String current, String latest, String size) {
        try (SQLiteDatabase db = new DatabaseHelper(app, language).getWritableDatabase()) {
            db.execSQL("UPDATE database_info SET current_version = ?, latest_version = ?, file_size = ? WHERE name = ?",
                    new Object[]{current, latest, size, name});
        }
        DatabaseInfo.initDatabaseInfo(app);
    }

    @Test
    public void updateDownloadsUnzipsImportsAndMarksTheVersion() {
        open();
        assertEquals("English", text(EN_HEADER, R.id.tvHeader));
        // The English badge starts at 3 and drops to 2 once short cases are current.
        assertEquals("3", text(EN_HEADER, R.id.tvNumber));
        assertEquals("Short cases", text(EN_SHORT_CASE, R.id.tvTitle));
        assertEquals("Not downloaded", text(EN_SHORT_CASE, R.id.tvSummary1));
        // The size text is matched by pattern, since it comes from the server's report.
        assertTrue(text(EN_SHORT_CASE, R.id.tvSummary2).matches("Size: [0-9.]+ KB"));

        button(EN_SHORT_CASE).performClick();
        // The count is already 1 right after the click, before the download ends.
        assertEquals(1, DatabaseUpdateActivity.pendingUpdates);
        until(() -> text(EN_SHORT_CASE, R.id.tvSummary1).equals("Update complete"));

        assertEquals(2, new ShortCaseDAO(app, "en").getAll().size());
        assertEquals("Chest pain", new ShortCaseDAO(app, "en").getAll().get(0).getName());
        // The archive is unpacked into en/short_case, and temp.zip is gone afterwards.
        assertTrue(new File(app.getFilesDir(), "en/short_case/shortness-of-breath.pdf").exists());
        assertFalse(new File(app.getFilesDir(), "en/short_case/temp.zip").exists());
        assertEquals("1.0", new DatabaseInfoDAO(app, "en").getDatabaseInfo("short_case").getCurrentVersion());
        assertEquals("Up to date", button(EN_SHORT_CASE).getText().toString());
        assertFalse(button(EN_SHORT_CASE).isEnabled());
        assertEquals("2", text(EN_HEADER, R.id.tvNumber));
        assertEquals(0, DatabaseUpdateActivity.pendingUpdates);
    }

    @Test
    public void eachRowShowsItsStateAndTheBadgeCountsUpdates() {
        // Row 1 gets a latest version of 0.0 with no current one, so it shows "-" and a disabled
        // "Not available".
        setVersions("en", "manual", "", "0.0", "");
        setVersions("en", "short_case", "2.0", "2.0", "1 KB");
        // Simulation goes from 1.0 to 2.0, which gives an enabled button with the server size.
        setVersions("en", "simulation", "1.0", "2.0", "3 KB");
        setVersions("en", "teaching_adult", "2.0", "", "");
        // With these French versions, the French badge is hidden and its rows start collapsed;
        // tapping the header shows them.
        for (String name : new String[]{"manual", "short_case", "lecture"})
            setVersions("fr", name, "1.0", "1.0", "");
        open();
        assertEquals("-", text(1, R.id.tvSummary1));
        assertEquals("Not available", button(1).getText().toString());
        assertFalse(button(1).isEnabled());
        assertEquals("Version 2.0", text(EN_SHORT_CASE, R.id.tvSummary1));
        assertEquals("Up to date", button(EN_SHORT_CASE).getText().toString());
        assertEquals("-", text(EN_LONG_CASE, R.id.tvSummary1));
        assertEquals("Update available: version 2.0", text(EN_SIMULATION, R.id.tvSummary1));
        assertEquals("Size: 3 KB", text(EN_SIMULATION, R.id.tvSummary2));
        assertTrue(button(EN_SIMULATION).isEnabled());
        assertEquals("Version 2.0", text(7, R.id.tvSummary1));
        assertEquals("Not downloaded", text(8, R.id.tvSummary1));
        assertEquals("2", text(EN_HEADER, R.id.tvNumber));

        assertEquals(View.GONE, screen.containerLayout.getChildAt(FR_HEADER).findViewById(R.id.tvNumber).getVisibility());
        assertEquals(View.GONE, screen.containerLayout.getChildAt(FR_HEADER + 2).getVisibility());
        screen.containerLayout.getChildAt(FR_HEADER).findViewById(R.id.header).performClick();
        assertEquals(View.VISIBLE, screen.containerLayout.getChildAt(FR_HEADER + 2).getVisibility());
    }

    @Test
    public void serverErrorsAndUnwritableStorageShowTheirMessageAndLeaveUpdateOn() throws Exception {
        setVersions("en", "simulation", "", "1.0", "");
        // A plain file named en blocks the folder the download must write to, which gives the
        // storage message.
        Files.write(new File(app.getFilesDir(), "en").toPath(), new byte[0]);
        open();
        button(EN_SIMULATION).performClick();
        until(() -> text(EN_SIMULATION, R.id.tvSummary1).equals("Cannot write to the device."));
        // With the blocker gone, the second click gets past storage and ends with the server
        // message.
        Files.delete(new File(app.getFilesDir(), "en").toPath());
        button(EN_SIMULATION).performClick();
        until(() -> text(EN_SIMULATION, R.id.tvSummary1).equals("Cannot connect to the server."));
        assertTrue(button(EN_SIMULATION).isEnabled());
        assertEquals(0, DatabaseUpdateActivity.pendingUpdates);
    }

    @Test
    public void aBrokenZipOrTableIsReportedAndTheVersionStays() throws Exception {
        open();
        // One 4096-byte entry, cut to its first 50 bytes, makes an archive that cannot be read,
        // which gives "Download error".
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("chest-pain.html"));
            out.write(new byte[4096]);
        }
        Files.write(STAND_IN.resolve("en/short_case.zip"), Arrays.copyOf(zip.toByteArray(), 50));
        button(EN_SHORT_CASE).performClick();
        until(() -> text(EN_SHORT_CASE, R.id.tvSummary1).equals("Download error"));
        Files.delete(STAND_IN.resolve("en/short_case.zip"));
        // A record without an id makes the import fail, so the current version stays "".
        writeStandInFile("en/short_case.json", "{\"version\": 1.0, \"short_case\": [{\"name\": \"No id\"}]}");
        button(EN_SHORT_CASE).performClick();
        until(() -> text(EN_SHORT_CASE, R.id.tvSummary1).equals("Cannot connect to the server."));
        assertEquals("", new DatabaseInfoDAO(app, "en").getDatabaseInfo("short_case").getCurrentVersion());
        assertTrue(button(EN_SHORT_CASE).isEnabled());
        assertEquals(0, DatabaseUpdateActivity.pendingUpdates);
    }

    @Test
    public void backIsHeldWhileADownloadRunsUntilItTimesOut() throws Exception {
        open();
        // The silent listener accepts the connection but never answers. Back during the download
        // shows "Please wait" and does not finish the screen until the timeout message appears.
        withSilentServer(() -> {
            button(EN_SHORT_CASE).performClick();
            screen.onBackPressed();
            assertEquals("Please wait", title(shownDialog()));
            assertFalse(screen.isFinishing());
            until(() -> text(EN_SHORT_CASE, R.id.tvSummary1).equals("The connection timed out."));
        });
        // Once the download has ended, back finishes the screen.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }
}

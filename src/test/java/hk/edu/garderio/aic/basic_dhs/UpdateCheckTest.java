/*
 * Runs PerformCheckAppDatabase and turns the first message it posts to a main-looper Handler into
 * the code each test asserts. The helpers shape both sides of the comparison. serverVersions
 * rewrites the version in the manual, short_case and lecture JSON for en and fr. allCurrentAt sets
 * current_version on every database_info row in both language databases, and writeStandInFile sets
 * the android_version file. The codes are checked only as the values returned under each setup.
 */
package hk.edu.garderio.aic.basic_dhs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;

import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import hk.edu.garderio.aic.basic_dhs.Database.DatabaseHelper;
import hk.edu.garderio.aic.basic_dhs.Database.DatabaseInfoDAO;
import hk.edu.garderio.aic.basic_dhs.Object.DatabaseInfo;
import hk.edu.garderio.aic.basic_dhs.SupportClass.PerformCheckAppDatabase;

/**
 * The update check against the stand-in's versions, and the code it answers.
 */
public class UpdateCheckTest extends AppTestBase {

    /**
     * run() is called directly, so the check runs on the test thread and only its reply passes
     * through the main looper. until waits for the handler to receive a message, and only the
     * first code is returned.
     */
    private int check() {
        List<Integer> codes = new CopyOnWriteArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                codes.add(message.what);
            }
        };
        new PerformCheckAppDatabase(handler, app).run();
        until(() -> !codes.isEmpty());
        return codes.get(0);
    }

    private void serverVersions(String version) throws Exception {
        for (String language : new String[]{"en", "fr"})
            for (String table : new String[]{"manual", "short_case", "lecture"}) {
                String file = language + "/" + table + ".json";
                // Replaces the exact text "version": 1.0, so with version 0.0 each file's entry
                // becomes "version": 0.0.
                writeStandInFile(file, standInFile(file).replace("\"version\": 1.0", "\"version\": " + version));
            }
    }

    private void allCurrentAt(String version) {
        for (String language : new String[]{"en", "fr"})
            try (SQLiteDatabase db = new DatabaseHelper(app, language).getWritableDatabase()) {
                db.execSQL("UPDATE database_info SET current_version = ?", new Object[]{version});
            }
        // initDatabaseInfo runs again after the direct SQL update, so whatever it loads from the
        // databases reflects the new current versions.
        DatabaseInfo.initDatabaseInfo(app);
    }

    @Test
    public void storesEachLanguagesLatestVersionAndSizeAndReportsDatabaseUpdates() {
        // On fresh databases the first check answers 102. It stores a latest version and a size in
        // KB for each served table, and leaves long_case's latest version empty.
        assertEquals(102, check());
        DatabaseInfo shortCase = new DatabaseInfoDAO(app, "en").getDatabaseInfo("short_case");
        assertEquals("1.0", shortCase.getLatestVersion());
        assertTrue(shortCase.getFileSize().matches("[0-9.]+ KB"));
        assertEquals("1.0", new DatabaseInfoDAO(app, "fr").getDatabaseInfo("manual").getLatestVersion());
        assertEquals("", new DatabaseInfoDAO(app, "en").getDatabaseInfo("long_case").getLatestVersion());
    }

    @Test
    public void answersWhatIsNewAndNeverTakesVersionZeroForAnUpdate() throws Exception {
        // Traces the answers in order. All current at 1.0 against served 1.0 gives 100, and
        // android_version 1.10 then gives 101. Empty current versions give 103. With
        // android_version back at 1.07 and every served table at 0.0 against empty current
        // versions, the answer returns to 100.
        allCurrentAt("1.0");
        assertEquals(100, check());
        writeStandInFile("android_version", "1.10");
        assertEquals(101, check());
        allCurrentAt("");
        assertEquals(103, check());
        writeStandInFile("android_version", "1.07");
        serverVersions("0.0");
        assertEquals(100, check());
    }

    @Test
    public void aBodyItCannotReadOrAServerErrorAnswersOne() throws Exception {
        // An unreadable body such as soon and a deleted android_version file both give 1.
        writeStandInFile("android_version", "soon");
        assertEquals(1, check());
        Files.delete(STAND_IN.resolve("android_version"));
        assertEquals(1, check());
    }
}

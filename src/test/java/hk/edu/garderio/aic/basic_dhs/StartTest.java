/*
 * Drives the launch screen from three starting states and checks where it sends the user and what
 * it leaves behind. Each test builds LoadingActivity with Robolectric after both language
 * databases are dropped. Before the launch, a test either leaves user_data empty or saves a user
 * with saveUser. The first-run test answers the language dialog, then reads the config fields, the
 * saved preferences, both databases and the string resources. The migration test fills the shared
 * database and files folder before the launch, then reads them back through the language-specific
 * DAOs.
 */
package hk.edu.garderio.aic.basic_dhs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;

import hk.edu.garderio.aic.basic_dhs.Database.DatabaseHelper;
import hk.edu.garderio.aic.basic_dhs.Database.DatabaseInfoDAO;
import hk.edu.garderio.aic.basic_dhs.Database.ManualHeaderDAO;
import hk.edu.garderio.aic.basic_dhs.Database.ShortCaseDAO;
import hk.edu.garderio.aic.basic_dhs.Database.UserLogDAO;
import hk.edu.garderio.aic.basic_dhs.Object.ManualHeader;
import hk.edu.garderio.aic.basic_dhs.Object.ShortCase;

/**
 * The start from the launcher, its language choice and the move of old data.
 */
public class StartTest extends AppTestBase {

    /**
     * Drops both language databases, so what the assertions read comes from this test's own
     * launch.
     */
    @Before
    public void noLanguageDatabasesYet() {
        app.deleteDatabase("basic_dhs_db_en");
        app.deleteDatabase("basic_dhs_db_fr");
    }

    /**
     * Saves a returning user with both language settings at 1; the tests below expect that setting
     * to mean the en folder. commit() writes synchronously, so the values are stored before the
     * activity is built and reads them.
     */
    private void saveUser(String username) {
        app.getSharedPreferences("user_data", 0).edit().putString("username", username)
                .putInt("appLang", 1).putInt("contentLang", 1).commit();
    }

    @Test
    public void firstStartFadesTheSplashAsksTheLanguageAndOpensLogin() {
        // setup() runs the activity through create, start, resume and visible, so the splash and
        // the language dialog are already in place for the checks.
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        AlertDialog dialog = shownDialog();
        assertEquals(0f, loading.frontCover.getAlpha(), 0f);
        assertEquals(1f, loading.medicineIcon.getAlpha(), 0f);
        assertEquals("Select a language", title(dialog));
        assertEquals("English", dialog.getListView().getAdapter().getItem(0));
        assertEquals("French", dialog.getListView().getAdapter().getItem(1));

        // Clicking list position 1 (French) is what moves the launch on; the checks below trace it
        // to languageId 2, folder fr, language index 2 and stored settings of 2.
        shadowOf(dialog.getListView()).performItemClick(1);

        assertEquals(LoginActivity.class.getName(), nextStarted(loading).getComponent().getClassName());
        assertEquals("fr", AppConfig.userFolder);
        assertEquals(2, AppConfig.languageId);
        assertEquals(2, AppConfig.getLangIndex());
        SharedPreferences saved = app.getSharedPreferences("user_data", 0);
        assertEquals(2, saved.getInt("appLang", 0));
        assertEquals(2, saved.getInt("contentLang", 0));
        // Both languages' database_info tables are checked, not just the chosen one, and each must
        // hold ten rows.
        assertEquals(10, new DatabaseInfoDAO(app, "en").getAllDatabaseInfo().size());
        assertEquals(10, new DatabaseInfoDAO(app, "fr").getAllDatabaseInfo().size());
        // The French login label shows that the resources, not only the config fields, now follow
        // the chosen language.
        assertEquals("Connexion", app.getString(R.string.text_login));
    }

    @Test
    public void aLoggedInUserGoesStraightToTheMainMenu() {
        // A saved username alone is enough to skip both the language dialog and the login.
        saveUser("student");
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        Intent next = nextStarted(loading);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("status", 0));
        assertEquals("en", AppConfig.userFolder);
    }

    @Test
    public void oldDataMovesToTheEnglishDatabaseAndFolder() throws Exception {
        saveUser("student");
        // Builds the old layout. Rows go in through the DAO constructors that take no language,
        // and the user_log table is made by hand in the DatabaseHelper(app) database. A file is
        // also placed in the short_case folder directly under the files directory.
        ShortCase shortCase = new ShortCase();
        shortCase.setScid(7);
        shortCase.setName("Old case");
        shortCase.setPath("old.html");
        shortCase.setFileType(1);
        shortCase.setOrdering(1);
        new ShortCaseDAO(app).insert(shortCase);
        ManualHeader header = new ManualHeader();
        header.setMhid(3);
        header.setName("Old header");
        new ManualHeaderDAO(app).insertManualHeader(header);
        // try-with-resources closes this raw connection before the launch opens the database
        // itself.
        try (SQLiteDatabase old = new DatabaseHelper(app).getWritableDatabase()) {
            old.execSQL("CREATE TABLE user_log (logid INTEGER PRIMARY KEY, username TEXT, targetid INTEGER,"
                    + " category INTEGER, log_datetime TEXT, uploaded INTEGER)");
            old.execSQL("INSERT INTO user_log VALUES (?, ?, ?, ?, ?, ?)", new Object[]{1, "student", 7, 2, "2020-01-02 03:04:05", 0});
        }
        File oldFolder = new File(app.getFilesDir(), "short_case");
        oldFolder.mkdirs();
        Files.write(new File(oldFolder, "old.html").toPath(), "<p>old</p>".getBytes());

        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), nextStarted(loading).getComponent().getClassName());

        // After the launch, the old rows must be readable through the en DAOs with their names
        // unchanged, and the log entry must keep its time and target id 7.
        assertEquals("Old case", new ShortCaseDAO(app, "en").getAll().get(0).getName());
        assertEquals("Old header", new ManualHeaderDAO(app, "en").getAllManualHeader().get(0).getName());
        assertEquals("2020-01-02 03:04:05", new UserLogDAO(app).getAll().get(0).getLogDatetime());
        assertEquals(7, new UserLogDAO(app).getAll().get(0).getTargetid());
        // The file must now sit under en/short_case, and the old top-level folder must be gone
        // entirely, not just emptied.
        assertTrue(new File(app.getFilesDir(), "en/short_case/old.html").exists());
        assertFalse(oldFolder.exists());
    }
}

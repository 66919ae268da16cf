/*
 * Tests SettingActivity's preferences: the version and database update, the app and content
 * languages, the content reset, and logout. The @Before method saves a logged-in student with both
 * languages set to 1, writes a users.csv row with a used count of 1, puts one short case into both
 * the en and fr databases, and starts the screen. settings() reaches the preference fragment in
 * the frame layout. Language choices are made by clicking an item in the shown dialog's list, and
 * their effects are read back from shared preferences, AppConfig and the DAOs.
 */
package hk.edu.garderio.aic.basic_dhs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

import hk.edu.garderio.aic.basic_dhs.Database.DatabaseHelper;
import hk.edu.garderio.aic.basic_dhs.Database.DatabaseInfoDAO;
import hk.edu.garderio.aic.basic_dhs.Database.ShortCaseDAO;
import hk.edu.garderio.aic.basic_dhs.Database.UserLogDAO;
import hk.edu.garderio.aic.basic_dhs.Object.UserData;
import hk.edu.garderio.aic.basic_dhs.Object.UserLog;

/**
 * The settings screen.
 */
public class SettingsTest extends AppTestBase {

    private ActivityController<SettingActivity> controller;

    @Before
    public void loggedInWithContent() throws Exception {
        // Fills the UserData returned by getUserData and saves it, which writes the user_data
        // preferences the tests read later.
        UserData user = UserData.getUserData();
        user.setUsername("student");
        user.setSn("student123");
        user.setAppLang(1);
        user.setContentLang(1);
        UserData.saveUserData(app);
        // A used count of 1 lets the logout test see the activation released back to 0.
        writeStandInFile("users.csv", "username,password,active,limit,used\nstudent,student123,1,1,1\n");
        // Each database gets one case named after its language, so a list can show which database
        // it reads.
        for (String language : new String[]{"en", "fr"})
            try (SQLiteDatabase db = new DatabaseHelper(app, language).getWritableDatabase()) {
                db.execSQL("INSERT INTO short_case (csid, name, path, file_type, ordering) VALUES (?, ?, ?, ?, ?)",
                        new Object[]{1, "Case " + language, "a.html", 1, 1});
            }
        controller = Robolectric.buildActivity(SettingActivity.class).setup();
    }

    private SettingPreferenceFragment settings() {
        return (SettingPreferenceFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.frameLayout);
    }

    @Test
    public void showsTheVersionAndOpensTheDatabaseUpdate() {
        assertEquals("1.07", settings().appVersionPref.getSummary());
        settings().databaseUpdatePref.performClick();
        assertEquals(DatabaseUpdateActivity.class.getName(), nextStarted(controller.get()).getComponent().getClassName());
    }

    @Test
    public void theAppLanguageRecreatesTheScreensInFrench() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("status", 2)).setup();
        // The main menu is paused and stopped here, so it has to pick up the new language when it
        // comes back.
        main.pause().stop();
        settings().appLanguagePref.performClick();
        // List item 1 is French, stored as appLang 2.
        shadowOf(shownDialog().getListView()).performItemClick(1);
        // The settings screen is recreated, so its title is polled until the French text appears.
        until(() -> "Paramètres".contentEquals(controller.get().getTitle()));
        assertEquals("Langue de l'application", settings().appLanguagePref.getTitle());
        assertEquals("Français", settings().appLanguagePref.getSummary());
        assertEquals(2, app.getSharedPreferences("user_data", 0).getInt("appLang", 0));

        main.restart().resume();
        // The main menu shows the French text once it is restarted.
        until(() -> "Manuel".contentEquals(main.get().manualView.getText()));
        assertFalse(AppConfig.isLoggedIn());
    }

    @Test
    public void theContentLanguageSwitchesTheFolderAndDatabaseTheListsRead() {
        settings().contentLanguagePref.performClick();
        // List item 1 switches the content folder to fr and stores contentLang 2.
        shadowOf(shownDialog().getListView()).performItemClick(1);
        assertEquals("fr", AppConfig.userFolder);
        assertEquals("French", settings().contentLanguagePref.getSummary());
        assertEquals(2, app.getSharedPreferences("user_data", 0).getInt("contentLang", 0));
        ShortCaseActivity list = Robolectric.buildActivity(ShortCaseActivity.class).setup().get();
        // A list opened now reads the fr database, so its first row is "Case fr".
        assertEquals("Case fr", rowText((RecyclerView) list.findViewById(R.id.recyclerView), 0, R.id.tvName));
    }

    @Test
    public void resetEmptiesTheContentAndChecksTheServerAgain() throws Exception {
        // A content file on disk, so the test can see the reset delete it.
        File file = new File(app.getFilesDir(), "en/short_case/a.html");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "<p>a</p>".getBytes());
        try (SQLiteDatabase db = new DatabaseHelper(app, "en").getWritableDatabase()) {
            // Both versions are set to 0.5. This lets the test tell the reset's clearing apart
            // from the later refresh of the latest version from the server.
            db.execSQL("UPDATE database_info SET current_version = ?, latest_version = ?", new Object[]{"0.5", "0.5"});
        }
        settings().resetContentPref.performClick();
        shownDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until(() -> true);

        // Both databases are emptied and the file removed. The current version becomes empty, and
        // the latest version is fetched again as 1.0 in the background, which is why it is polled.
        assertTrue(new ShortCaseDAO(app, "en").getAll().isEmpty());
        assertTrue(new ShortCaseDAO(app, "fr").getAll().isEmpty());
        assertFalse(file.exists());
        assertEquals("", new DatabaseInfoDAO(app, "en").getDatabaseInfo("short_case").getCurrentVersion());
        until(() -> "1.0".equals(new DatabaseInfoDAO(app, "en").getDatabaseInfo("short_case").getLatestVersion()));
    }

    private void logOut() {
        // A pending log inserted before logout, so the upload during logout can be checked.
        UserLog log = new UserLog();
        log.setUsername("student");
        log.setCategory((byte) 2);
        log.setLogDatetime("2026-12-17 11:00:00");
        new UserLogDAO(app).insert(log);
        settings().logoutPref.performClick();
        shownDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void logoutReleasesTheActivationUploadsLogsClearsTheUserAndOpensLogin() throws Exception {
        logOut();
        Intent login = nextStarted(controller.get());
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login screen starts with FLAG_ACTIVITY_CLEAR_TASK, which clears the existing task.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // The used count is back to 0, so the activation was released.
        assertTrue(standInFile("users.csv").contains("student,student123,1,1,0"));
        assertNull(UserData.getUserData().getUsername());
        assertEquals("", app.getSharedPreferences("user_data", 0).getString("username", ""));
        // The content is cleared, while the fr database still lists its 10 database_info rows.
        assertTrue(new ShortCaseDAO(app, "en").getAll().isEmpty());
        assertEquals(10, new DatabaseInfoDAO(app, "fr").getAllDatabaseInfo().size());
        // The logs upload asynchronously, so received_logs.txt is polled.
        until(() -> standInFile("received_logs.txt").contains("2026-12-17 11:00:00"));
    }

    @Test
    public void aFailedLogoutShowsTheErrorAndKeepsTheUser() throws Exception {
        // Without users.csv the logout request fails.
        Files.delete(STAND_IN.resolve("users.csv"));
        logOut();
        AlertDialog[] error = new AlertDialog[1];
        // The error dialog arrives after the confirmation dialog, so this polls until the shown
        // dialog is titled "Error". A one-element array holds it because the lambda cannot assign
        // a local variable.
        until(() -> (error[0] = shownDialog()) != null && "Error".equals(title(error[0])));
        assertEquals("Cannot connect to the server.", message(error[0]));
        // After the failure the user is kept and the content is left in place.
        assertEquals("student", UserData.getUserData().getUsername());
        assertEquals(1, new ShortCaseDAO(app, "en").getAll().size());
    }
}

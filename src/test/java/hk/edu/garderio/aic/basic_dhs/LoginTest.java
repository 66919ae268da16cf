/*
 * Drives LoginActivity under Robolectric against the server's files under STAND_IN (users.csv,
 * android_version and the per-language json files) and checks each outcome of a login. The
 * outcomes are a yes that saves the user and opens MainActivity, each refused answer, a server
 * error, a timeout and an empty field. Rows of users.csv read username,password,active,limit,used,
 * so the tests read the used column to see whether an activation was counted.
 */
package hk.edu.garderio.aic.basic_dhs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.nio.file.Files;

import hk.edu.garderio.aic.basic_dhs.Database.DatabaseInfoDAO;
import hk.edu.garderio.aic.basic_dhs.Object.UserData;

/**
 * The login against the server stand-in, and each of its answers.
 */
public class LoginTest extends AppTestBase {

    private LoginActivity login;

    private void logIn(String username, String password) {
        // The activity is built only on the first call. Later calls in the same test type into the
        // same screen, which lets refusedAnswersShowTheirMessage check three answers in a row.
        if (login == null)
            login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.usernameField.setText(username);
        login.passwordField.setText(password);
        login.loginButton.performClick();
    }

    private String shownError() {
        // The answer arrives asynchronously, so this polls until the error text shows. The login
        // button must also be visible again, meaning the screen is back to its idle state.
        until(() -> login.errorMessage.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, login.loginButton.getVisibility());
        return login.errorMessage.getText().toString();
    }

    @Test
    public void yesSavesTheUserChecksUpdatesAndOpensTheMainMenu() throws Exception {
        logIn("student", "student123");
        Intent next = nextStarted(login);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Status 2 is the value that MainTest shows leading to the empty-database dialog.
        assertEquals(2, next.getIntExtra("status", 0));
        assertEquals("student", UserData.getUserData().getUsername());
        assertEquals("student", app.getSharedPreferences("user_data", 0).getString("username", ""));
        // Checking for updates stores the server's latest short_case version in the English
        // database.
        assertEquals("1.0", new DatabaseInfoDAO(app, "en").getDatabaseInfo("short_case").getLatestVersion());
        // The student's used count goes from 0, as anEmptyFieldSendsNothing shows, to 1 after this
        // login.
        assertTrue(standInFile("users.csv").contains("student,student123,1,1,1"));
    }

    @Test
    public void aUsernameStartingWithOneIsSentLikeAnyOther() throws Exception {
        // Appends a row whose username begins with the digit 1, so such a name must be sent and
        // accepted like any other.
        writeStandInFile("users.csv", standInFile("users.csv") + "1student,pass1,1,1,0\n");
        logIn("1student", "pass1");
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void anAppUpdateShowsTheUpdateDialog() throws Exception {
        // Sets the server's app version to 1.10, above the 1.07 the settings screen reports. The
        // json files for both languages are also removed.
        writeStandInFile("android_version", "1.10");
        for (String language : new String[]{"en", "fr"})
            for (String table : new String[]{"manual", "short_case", "lecture"})
                Files.delete(STAND_IN.resolve(language + "/" + table + ".json"));
        logIn("student", "student123");
        assertEquals("App update available", title(shownDialog()));
    }

    @Test
    public void refusedAnswersShowTheirMessage() throws Exception {
        logIn("student", "wrong");
        assertEquals("Wrong username or password.", shownError());
        logIn("guest", "guest123");
        assertEquals("This account is not active.", shownError());
        // The used count now equals the limit of 2, so the third attempt hits the activation
        // limit.
        writeStandInFile("users.csv", "username,password,active,limit,used\nstudent,student123,1,2,2\n");
        logIn("student", "student123");
        assertEquals("This account has reached its activation limit.", shownError());
        // No refused answer may start another screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aServerErrorShowsTheConnectionMessage() throws Exception {
        // Without users.csv the server fails to handle the login, and the app reports this with
        // the connection message.
        Files.delete(STAND_IN.resolve("users.csv"));
        logIn("student", "student123");
        assertEquals("Cannot connect to the server.", shownError());
    }

    @Test
    public void aTimeoutShowsTheTimeoutMessage() throws Exception {
        // withSilentServer runs the block while the server gives no answer, so the request times
        // out.
        withSilentServer(() -> {
            logIn("student", "student123");
            assertEquals("The connection timed out.", shownError());
        });
    }

    @Test
    public void anEmptyFieldSendsNothing() throws Exception {
        logIn("student", "");
        // A condition that is true at once, used to let queued work run before checking that
        // nothing happened.
        until(() -> true);
        assertEquals(View.VISIBLE, login.loginButton.getVisibility());
        assertEquals(View.INVISIBLE, login.progressBar.getVisibility());
        // The used count is still 0, so no login was counted.
        assertTrue(standInFile("users.csv").contains("student,student123,1,1,0"));
    }
}

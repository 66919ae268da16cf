/*
 * Opens MainActivity with a status extra and checks the dialog it shows at start, whether it
 * uploads pending logs, and which screen each menu tile opens. With status 1 it offers a database
 * or app update and uploads the logs not yet uploaded. With status 2 it only says the database is
 * empty and leaves the logs pending. pendingLog inserts one log first, so an upload can be seen
 * both in received_logs.txt and in the DAO.
 */
package hk.edu.garderio.aic.basic_dhs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import hk.edu.garderio.aic.basic_dhs.Database.UserLogDAO;
import hk.edu.garderio.aic.basic_dhs.Object.UserLog;

/**
 * The main menu, and what it does at its start for each status.
 */
public class MainTest extends AppTestBase {

    private MainActivity open(int status) {
        // The status goes in as an Intent extra before setup runs the lifecycle, so the activity
        // sees it when it starts.
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("status", status)).setup().get();
    }

    private void pendingLog() {
        UserLog log = new UserLog();
        log.setUsername("student");
        log.setTargetid(1);
        log.setCategory((byte) 2);
        log.setLanguage(1);
        log.setLogDatetime("2026-12-17 10:00:00");
        new UserLogDAO(app).insert(log);
    }

    @Test
    public void eachTileOpensItsScreenAndVideoAndGameAreComingSoon() {
        MainActivity main = open(2);
        // With status 2 a dialog is shown at start. It is closed with its negative button before
        // the tiles are clicked.
        shownDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Each pair holds a tile view and the activity it must start. Each started intent is taken
        // off the queue by nextStarted, which is why the check at the end can expect none left.
        Object[][] tiles = {{main.learningObjectiveView, LearningObjectiveActivity.class}, {main.manualView, ManualActivity.class},
                {main.shortCaseView, ShortCaseActivity.class}, {main.longCaseView, LongCaseActivity.class},
                {main.simulationView, SimulationActivity.class}, {main.skillStationView, SkillStationActivity.class},
                {main.teachingAdultView, TeachingAdultActivity.class}, {main.lectureView, LectureActivity.class},
                {main.courseAdminView, CourseAdminActivity.class}, {main.settingView, SettingActivity.class}};
        for (Object[] tile : tiles) {
            ((View) tile[0]).performClick();
            assertEquals(((Class<?>) tile[1]).getName(), nextStarted(main).getComponent().getClassName());
        }
        // The video and game tiles start nothing. Each shows a "Coming soon" dialog, closed here
        // with its positive button.
        for (View comingSoon : new View[]{main.videoView, main.gameExerciseView}) {
            comingSoon.performClick();
            AlertDialog dialog = shownDialog();
            assertEquals("Coming soon", title(dialog));
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        // Confirms that the two coming-soon tiles started no activity.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void statusOneUploadsPendingLogsAndOffersTheDatabaseUpdate() throws Exception {
        pendingLog();
        MainActivity main = open(1);
        AlertDialog dialog = shownDialog();
        assertEquals("Database update available", title(dialog));
        // The upload runs in the background, so the DAO is polled until no log is pending before
        // the received file is read.
        until(() -> new UserLogDAO(app).getNotYetUploadList().isEmpty());
        assertTrue(standInFile("received_logs.txt").contains("2026-12-17 10:00:00"));
        // The positive button of the database update dialog opens DatabaseUpdateActivity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(DatabaseUpdateActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void theAppUpdateDialogOpensTheStoreListing() throws Exception {
        // A server app version of 1.10 makes status 1 show the app update dialog in place of the
        // database one.
        writeStandInFile("android_version", "1.10");
        MainActivity main = open(1);
        AlertDialog dialog = shownDialog();
        assertEquals("App update available", title(dialog));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent store = nextStarted(main);
        // The store intent is ACTION_VIEW on a market details URI carrying the app's package name.
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=hk.edu.garderio.aic.basic_dhs", store.getDataString());
    }

    @Test
    public void statusTwoOnlySaysTheDatabaseIsEmpty() throws Exception {
        pendingLog();
        Activity main = open(2);
        AlertDialog dialog = shownDialog();
        assertEquals("Database is empty", title(dialog));
        // The one-second wait plus a pass of queued work gives any upload time to reach the
        // server. The log must still be pending and the received file empty.
        Thread.sleep(1000);
        until(() -> true);
        assertEquals(1, new UserLogDAO(app).getNotYetUploadList().size());
        assertEquals("", standInFile("received_logs.txt"));
        // The empty-database dialog also leads to DatabaseUpdateActivity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(DatabaseUpdateActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }
}

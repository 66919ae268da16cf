package hk.edu.garderio.aic.basic_dhs;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import hk.edu.garderio.aic.basic_dhs.Object.DatabaseInfo;
import hk.edu.garderio.aic.basic_dhs.Object.UserData;
import standin.ServerStandIn;

/**
 * Each test starts as the app stands after its start (storage root, English, no user, database info
 * loaded), with a fresh server stand-in serving a copy of the sample data in STAND_IN.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    static final Path STAND_IN = Paths.get("target/stand-in-test");

    Application app;

    @Before
    public void startAsTheAppDoes() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ServerStandIn.start(Paths.get("stubs/server-data"), STAND_IN);
        AppConfig.setStorageRoot(app.getFilesDir() + File.separator);
        AppConfig.setLangIndex(1);
        AppConfig.languageId = 1;
        AppConfig.userFolder = "en";
        AppConfig.setLoggedIn(false);
        DatabaseUpdateActivity.pendingUpdates = 0;
        UserData.loadUserData(app);
        DatabaseInfo.initDatabaseInfo(app);
    }

    @After
    public void stopServer() {
        ServerStandIn.stop();
    }

    /**
     * Runs the main looper, with its clock, while the app's own threads run in real time, until the
     * condition holds.
     */
    static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 45000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("condition not met in time");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    static AlertDialog shownDialog() {
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String title(AlertDialog dialog) {
        TextView title = dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
        assertNotNull(title);
        return title.getText().toString();
    }

    static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * The row at a position, the list laid out first as the screen would.
     */
    static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void tapRow(RecyclerView list, int position) {
        row(list, position).performClick();
    }

    static String rowText(RecyclerView list, int position, int textId) {
        return ((TextView) row(list, position).findViewById(textId)).getText().toString();
    }

    static String standInFile(String name) {
        Path path = STAND_IN.resolve(name);
        try {
            return Files.exists(path) ? new String(Files.readAllBytes(path), StandardCharsets.UTF_8) : "";
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    static void writeStandInFile(String name, String text) throws Exception {
        Files.write(STAND_IN.resolve(name), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Replaces the stand-in with a listener on its port that takes connections and never answers,
     * so the app's read timeout runs out; the stand-in comes back after the action.
     */
    static void withSilentServer(Runnable action) throws Exception {
        ServerStandIn.stop();
        try (ServerSocket silent = new ServerSocket(443, 16, java.net.InetAddress.getByName("127.0.0.1"))) {
            action.run();
        }
        ServerStandIn.start(Paths.get("stubs/server-data"), STAND_IN);
    }
}

/*
 * Drives the app from its launch intent, one activity at a time, saving a shot of each screen as
 * it appears. The main loop alternates 100 ms of main-looper clock with 50 ms of real sleep so the
 * app's background threads can move. A showing dialog ends the run after it is printed and saved.
 * A newly started activity is launched and restarts the quiet window, and eight quiet seconds end
 * the run without a failure. ServerStandIn is stopped in the finally block however the run ends.
 */
package hk.edu.garderio.aic.basic_dhs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.time.Duration;

import standin.ServerStandIn;

/**
 * Starts the server stand-in and the app as its users start it, under Robolectric: the manifest's
 * launcher activity, run with its splash and threads until it waits for the user (a dialog) or
 * stays on one screen. Each screen and dialog it reaches is printed and saved as a PNG under
 * target/screens. Run: mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * Incremented before each use, so the first PNG is named 1-..., and the files sort in the
     * order they were saved.
     */
    private int shots = 0;

    @Test
    public void start() throws Exception {
        // The first path holds the sample data, and the second is where its working copy goes.
        ServerStandIn.start(Paths.get("stubs/server-data"), Paths.get("target/stand-in"));
        try {
            Context context = RuntimeEnvironment.getApplication();
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Activity activity = launch(intent);
            long quietSince = System.currentTimeMillis();
            // The quiet window restarts at each new screen. For example, a screen started at 3 s
            // and followed by nothing ends the loop at about 11 s.
            while (System.currentTimeMillis() - quietSince < 8000) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
                // The latest dialog may already be dismissed, so only a showing one ends the run.
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    describe(dialog);
                    save(activity.getClass().getSimpleName() + "-dialog", dialog.getWindow().getDecorView());
                    return;
                }
                // getNextStartedActivity consumes the intent it returns, so each started activity
                // is launched once.
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (next != null) {
                    activity = launch(next);
                    quietSince = System.currentTimeMillis();
                }
            }
        } finally {
            ServerStandIn.stop();
        }
    }

    private Activity launch(Intent intent) throws Exception {
        // The class comes from the intent's component, and asSubclass fails for anything that is
        // not an Activity. setup takes the activity through to visible, so its decor view can be
        // drawn.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        System.out.println("Screen: " + screen.getSimpleName() + " \"" + activity.getTitle() + "\"");
        save(screen.getSimpleName(), activity.getWindow().getDecorView());
        return activity;
    }

    private void describe(Dialog dialog) {
        // Looks up the AppCompat alert title; a dialog without one prints an empty title.
        TextView title = dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
        StringBuilder text = new StringBuilder("Dialog: \"" + (title == null ? "" : title.getText()) + "\"");
        // Only list dialogs add their items, printed as " choices: a, b, c".
        if (dialog instanceof AlertDialog && ((AlertDialog) dialog).getListView() != null) {
            ListAdapter items = ((AlertDialog) dialog).getListView().getAdapter();
            for (int i = 0; i < items.getCount(); i++) text.append(i == 0 ? " choices: " : ", ").append(items.getItem(i));
        }
        System.out.println(text);
    }

    private void save(String name, View view) throws Exception {
        // An unlaid view has width or height 0, which createBitmap rejects, so each side is at
        // least 1 and a 0x0 view gives a 1x1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The third save of a screen named X becomes 3-X.png. mkdirs creates target/screens on the
        // first save.
        File file = new File("target/screens", (++shots) + "-" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + file);
    }
}

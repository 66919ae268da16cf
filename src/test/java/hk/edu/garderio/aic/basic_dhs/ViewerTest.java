/*
 * Opens each viewer activity with an Intent carrying the extras it reads, then checks what it
 * shows and does. sample copies a fixture file into the app's en files folder so the viewers read
 * real files by path. printShown reads the print item's visibility from the support action bar.
 * Printing is observed through a PrintManager shadow that keeps the adapter instead of printing.
 * Link routing is driven through the web view's client, and gestures are built with touch and fed
 * straight to the image view.
 */
package hk.edu.garderio.aic.basic_dhs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import com.afollestad.easyvideoplayer.EasyVideoPlayer;
import com.github.barteksc.pdfviewer.PDFView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * The web page, PDF, video and image viewers.
 */
public class ViewerTest extends AppTestBase {

    /**
     * Files.copy without a replace option throws if the target already exists, so each path can be
     * sampled once per test. The source path is relative, so tests must run from the folder that
     * holds stubs/server-data.
     */
    private File sample(String path) throws Exception {
        File file = new File(app.getFilesDir(), "en/" + path);
        file.getParentFile().mkdirs();
        Files.copy(Paths.get("stubs/server-data/en", path), file.toPath());
        return file;
    }

    /**
     * Finds the toolbar by appcompat's action_bar id, so this works only for viewers whose action
     * bar is a support Toolbar.
     */
    private boolean printShown(Activity viewer) {
        Toolbar actionBar = viewer.findViewById(android.support.v7.appcompat.R.id.action_bar);
        return actionBar.getMenu().findItem(R.id.menu_print).isVisible();
    }

    @Test
    public void theWebViewerShowsTheFileSendsVideosToThePlayerAndPrintsOnlyWhenPrintable() throws Exception {
        File page = sample("short_case/chest-pain.html");
        Intent intent = new Intent(app, WebViewActivity.class).putExtra("title", "Chest pain").putExtra("path", page.getPath());
        WebViewActivity viewer = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("Chest pain", viewer.getTitle());
        assertEquals("file:///" + page.getAbsolutePath(), shadowOf(viewer.webView).getLastLoadedUrl());
        assertFalse(printShown(viewer));

        // Calls the client's shouldOverrideUrlLoading directly to trace three routes. An .mp4 URL
        // opens VideoViewActivity with the URL in the video extra, and another file URL loads in
        // the same web view. A web URL leaves the app through an ACTION_VIEW intent.
        shadowOf(viewer.webView).getWebViewClient().shouldOverrideUrlLoading(viewer.webView, "file:///data/clip.mp4");
        Intent video = nextStarted(viewer);
        assertEquals(VideoViewActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("file:///data/clip.mp4", video.getStringExtra("video"));
        shadowOf(viewer.webView).getWebViewClient().shouldOverrideUrlLoading(viewer.webView, "file:///data/other.html");
        assertEquals("file:///data/other.html", shadowOf(viewer.webView).getLastLoadedUrl());
        shadowOf(viewer.webView).getWebViewClient().shouldOverrideUrlLoading(viewer.webView, "https://example.org/");
        assertEquals(Intent.ACTION_VIEW, nextStarted(viewer).getAction());
        // checkActivities(true) makes startActivity throw when no activity can take the intent.
        // The second web link therefore passes only if the viewer keeps that failure from
        // escaping.
        shadowOf(app).checkActivities(true);
        shadowOf(viewer.webView).getWebViewClient().shouldOverrideUrlLoading(viewer.webView, "https://example.org/");

        // The same intent with printable set to true, built into a new activity, must show the
        // print item.
        intent.putExtra("printable", true);
        assertTrue(printShown(Robolectric.buildActivity(WebViewActivity.class, intent).setup().get()));
    }

    /**
     * Keeps the document that the app hands to the print service.
     */
    @Implements(PrintManager.class)
    public static class ShadowPrintManagerKeepingTheDocument {
        /**
         * Static so the test can reach the adapter after the activity hands it over; it holds the
         * last adapter passed to print.
         */
        static PrintDocumentAdapter document;

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter adapter, PrintAttributes attributes) {
            // Nothing is printed: the adapter is stored and null is returned in place of a
            // PrintJob.
            document = adapter;
            return null;
        }
    }

    @Test
    @Config(shadows = ShadowPrintManagerKeepingTheDocument.class)
    public void thePdfViewerOpensTheFileWithItsPagesAndPrintsOnlyWhenPrintable() throws Exception {
        File pdf = sample("short_case/shortness-of-breath.pdf");
        Intent intent = new Intent(app, PdfViewerActivity.class).putExtra("title", "Breath").putExtra("path", pdf.getPath());
        PdfViewerActivity viewer = Robolectric.buildActivity(PdfViewerActivity.class, intent).setup().get();
        assertEquals("Breath", viewer.getTitle());
        // The fixture PDF has two pages and opens on page index 0.
        assertEquals(2, viewer.pdfView.getPageCount());
        assertEquals(0, viewer.pdfView.getCurrentPage());
        assertFalse(printShown(viewer));
        intent.putExtra("printable", true);
        PdfViewerActivity printable = Robolectric.buildActivity(PdfViewerActivity.class, intent).setup().get();
        assertTrue(printShown(printable));

        // The menu click only hands over the adapter. Deleting the PDF before onWrite shows that
        // the adapter reads the file when writing, not when print is requested.
        shadowOf(printable).clickMenuItem(R.id.menu_print);
        Files.delete(pdf.toPath());
        // A one-element array lets the anonymous callback pass the error text back out.
        String[] failure = new String[1];
        // The descriptor is closed after onWrite returns, and failure[0] is read right after the
        // block, so onWrite must report its failure before it returns.
        try (ParcelFileDescriptor destination = ParcelFileDescriptor.open(new File(app.getCacheDir(), "print.pdf"),
                ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_WRITE_ONLY)) {
            ShadowPrintManagerKeepingTheDocument.document.onWrite(new PageRange[]{PageRange.ALL_PAGES}, destination,
                    new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() {
                        @Override
                        public void onWriteFailed(CharSequence error) {
                            failure[0] = String.valueOf(error);
                        }
                    });
        }
        // The failure text must name the file that could not be read.
        assertTrue(failure[0], failure[0].contains("shortness-of-breath.pdf"));
    }

    @Test
    public void thePdfViewerRefusesWhatIsNotAPdfFromAFileOrAnAsset() throws Exception {
        // An HTML file opened by path gives zero pages.
        File page = sample("short_case/chest-pain.html");
        Intent intent = new Intent(app, PdfViewerActivity.class).putExtra("path", page.getPath());
        assertEquals(0, Robolectric.buildActivity(PdfViewerActivity.class, intent).setup().get().pdfView.getPageCount());
        // With from set to 0 the path is taken as an asset name. It still gives zero pages, but
        // the asset is first copied into the cache folder under that name.
        intent.putExtra("path", "learning-objective-1.html").putExtra("from", 0);
        PDFView fromAsset = Robolectric.buildActivity(PdfViewerActivity.class, intent).setup().get().pdfView;
        assertEquals(0, fromAsset.getPageCount());
        assertTrue(new File(app.getCacheDir(), "learning-objective-1.html").exists());
    }

    @Test
    public void theVideoPlayerPlaysItsFileAndPausesWithTheScreen() throws Exception {
        File clip = sample("manual/video/insertion.mp4");
        // Registers the clip with the media player shadow; MediaInfo(1000, 0) gives it a 1000 ms
        // duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(clip)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class,
                new Intent(app, VideoPlayerActivity.class).putExtra("filePath", clip.getPath())).setup();
        EasyVideoPlayer player = controller.get().findViewById(R.id.player);
        // until waits for the asynchronous prepare to finish and playback to start; pausing the
        // activity must then stop it.
        until(player::isPlaying);
        controller.pause();
        assertFalse(player.isPlaying());
    }

    @Test
    public void theVideoPlayerWithoutAFileSaysErrorAndCloses() {
        // Built with no filePath extra, the player shows an Error toast and finishes itself.
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class).setup().get();
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
        assertTrue(player.isFinishing());
    }

    @Test
    public void aPageVideoPlaysItsUrlUnderItsDescription() {
        Intent intent = new Intent(app, VideoViewActivity.class).putExtra("video", "file:///data/en/manual/video/insertion.mp4")
                .putExtra("description", "Insertion");
        Activity screen = Robolectric.buildActivity(VideoViewActivity.class, intent).setup().get();
        assertEquals("Insertion", ((TextView) screen.findViewById(R.id.tvDescription)).getText().toString());
        ShadowVideoView video = shadowOf((VideoView) screen.findViewById(R.id.videoView));
        assertEquals("file:///data/en/manual/video/insertion.mp4", video.getVideoURIString());
        // The video URL goes to the VideoView unchanged, and the view is already in the START
        // state right after setup.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    /**
     * Builds an event with one pointer per x,y pair, with ids 0, 1 and so on. For example,
     * touch(t, ACTION_MOVE, 85, 85, 215, 215) gives two pointers at (85,85) and (215,215). An odd
     * trailing value is dropped. Down time is 0, both precisions are 1, and every other field is
     * 0.
     */
    private static MotionEvent touch(long time, int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void theImageZoomsByPinchAndATapTogglesItsDescription() throws Exception {
        File image = sample("manual/img/airway.png");
        Intent intent = new Intent(app, TouchImageActivity.class).putExtra("img", image.getPath())
                .putExtra("description", "<b>Airway</b> device");
        TouchImageActivity screen = Robolectric.buildActivity(TouchImageActivity.class, intent).setup().get();
        // The bold tags in the description extra are rendered away, leaving the plain text Airway
        // device.
        assertEquals("Airway device", screen.descriptionView.getText().toString());
        assertEquals(View.VISIBLE, screen.descriptionLayer.getVisibility());

        // Hiding needs the looper to run, hence until, while the second tap shows the layer again
        // at once.
        screen.imageView.performClick();
        until(() -> screen.descriptionLayer.getVisibility() == View.GONE);
        screen.imageView.performClick();
        assertEquals(View.VISIBLE, screen.descriptionLayer.getVisibility());

        long now = SystemClock.uptimeMillis();
        screen.imageView.dispatchTouchEvent(touch(now, MotionEvent.ACTION_DOWN, 100, 100));
        // OR-ing 1 shifted by ACTION_POINTER_INDEX_SHIFT marks pointer index 1 as the one going
        // down. The pointers start at (100,100) and (200,200), about 141 px apart. Each step moves
        // them 15 px outward on both axes, and after five steps they end at (25,25) and (275,275),
        // about 354 px apart. That is a 2.5 times spread.
        screen.imageView.dispatchTouchEvent(touch(now + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 200));
        for (int step = 1; step <= 5; step++)
            screen.imageView.dispatchTouchEvent(touch(now + 10 + 20 * step, MotionEvent.ACTION_MOVE, 100 - 15 * step, 100 - 15 * step, 200 + 15 * step, 200 + 15 * step));
        screen.imageView.dispatchTouchEvent(touch(now + 130, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 25, 25, 275, 275));
        screen.imageView.dispatchTouchEvent(touch(now + 140, MotionEvent.ACTION_UP, 25, 25));
        // Advances 500 ms of main-looper time, so any pending tap handling runs before checking
        // that the pinch did not toggle the description.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("a pinch is not a tap", View.VISIBLE, screen.descriptionLayer.getVisibility());
        float[] values = new float[9];
        screen.imageView.getImageMatrix().getValues(values);
        // Index MSCALE_X of the nine matrix values is the horizontal scale; above 1.5 shows that
        // the pinch zoomed in.
        assertTrue("zoomed in, scale " + values[Matrix.MSCALE_X], values[Matrix.MSCALE_X] > 1.5f);

        // A down and up 50 ms apart at one point still counts as a tap after zooming and hides the
        // description.
        screen.imageView.dispatchTouchEvent(touch(now + 200, MotionEvent.ACTION_DOWN, 100, 100));
        screen.imageView.dispatchTouchEvent(touch(now + 250, MotionEvent.ACTION_UP, 100, 100));
        until(() -> screen.descriptionLayer.getVisibility() == View.GONE);
    }

    @Test
    public void withoutADescriptionTapsDoNothing() throws Exception {
        Intent intent = new Intent(app, TouchImageActivity.class).putExtra("img", sample("manual/img/airway.png").getPath())
                .putExtra("description", "");
        TouchImageActivity screen = Robolectric.buildActivity(TouchImageActivity.class, intent).setup().get();
        assertEquals(View.GONE, screen.descriptionLayer.getVisibility());
        screen.imageView.performClick();
        until(() -> true);
        assertEquals(View.GONE, screen.descriptionLayer.getVisibility());
    }
}

/*
 * Tests the manual screens: the header list and its search filter in ManualActivity, the in-page
 * search of DWebViewActivity, and link handling in both DWebViewActivity and ManualViewActivity.
 * The @Before method fills the English content database with two headers and three subheaders, and
 * keeps subheader 2 as devices for the page tests. Page search is a round trip: the activity
 * evaluates a script in the WebView, and pageAnswers hands back the page's reply through the
 * captured callback. Search is only offered after the page has called the nativeBridge interface.
 */
package hk.edu.garderio.aic.basic_dhs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;

import hk.edu.garderio.aic.basic_dhs.Database.ManualHeaderDAO;
import hk.edu.garderio.aic.basic_dhs.Database.ManualSubHeaderDAO;
import hk.edu.garderio.aic.basic_dhs.Database.UserLogDAO;
import hk.edu.garderio.aic.basic_dhs.Object.ManualHeader;
import hk.edu.garderio.aic.basic_dhs.Object.ManualSubHeader;
import hk.edu.garderio.aic.basic_dhs.Object.UserLog;

/**
 * The manual's list and search, and its pages with their in-page search and links.
 */
public class ManualTest extends AppTestBase {

    /**
     * Subheader 2, "Airway devices" under header 1, is the page the page tests open.
     */
    private ManualSubHeader devices;

    @Before
    public void manualInTheContentDatabase() {
        // Each row is mshid, mhid and name. Each subheader gets the path page<mshid>.html, so row
        // 2 gets page2.html.
        String[][] rows = {{"1", "1", "Airway assessment"}, {"2", "1", "Airway devices"}, {"3", "2", "Oxygen therapy"}};
        for (String[] row : rows) {
            ManualSubHeader sub = new ManualSubHeader();
            sub.setMshid(Integer.parseInt(row[0]));
            sub.setMhid(Integer.parseInt(row[1]));
            sub.setName(row[2]);
            sub.setPath("page" + row[0] + ".html");
            new ManualSubHeaderDAO(app, "en").insertManualSubheader(sub);
            if (sub.getMshid() == 2) devices = sub;
        }
        // The headers are inserted after their subheaders. The first test shows the list still
        // nests each subheader under its header by mhid.
        for (String[] row : new String[][]{{"1", "Airway"}, {"2", "Breathing"}}) {
            ManualHeader header = new ManualHeader();
            header.setMhid(Integer.parseInt(row[0]));
            header.setName(row[1]);
            new ManualHeaderDAO(app, "en").insertManualHeader(header);
        }
    }

    private String row(ManualActivity manual, int position) {
        // Header rows have view type 1 and show their text in tvHeader, while subheader rows use
        // tvManualName. The text is therefore read from the view that matches the row's type.
        int textId = manual.adapter.getItemViewType(position) == 1 ? R.id.tvHeader : R.id.tvManualName;
        return rowText(manual.recyclerView, position, textId);
    }

    @Test
    public void headersShowTheirSubheadersAndATapOpensThePageAndLogsIt() {
        ManualActivity manual = Robolectric.buildActivity(ManualActivity.class).setup().get();
        // Two headers plus three subheaders, all shown, give 5 rows.
        assertEquals(5, manual.adapter.getItemCount());
        String[] expected = {"Airway", "Airway assessment", "Airway devices", "Breathing", "Oxygen therapy"};
        for (int i = 0; i < expected.length; i++)
            assertEquals(expected[i], row(manual, i));

        // Position 2 is "Airway devices": "Airway" is at 0 and "Airway assessment" at 1.
        tapRow(manual.recyclerView, 2);
        Intent page = nextStarted(manual);
        assertEquals(DWebViewActivity.class.getName(), page.getComponent().getClassName());
        // The path is built from the files dir, the content folder en, manual, and the subheader's
        // path.
        assertEquals(app.getFilesDir() + "/en/manual/page2.html", page.getStringExtra("filepath"));
        assertEquals("Airway devices", ((ManualSubHeader) page.getSerializableExtra("subHeader")).getName());
        // Opening the page logs one entry with category 1 and the subheader's mshid 2 as its
        // target.
        UserLog log = new UserLogDAO(app).getAll().get(0);
        assertEquals(1, log.getCategory());
        assertEquals(2, log.getTargetid());
    }

    @Test
    public void typingFiltersSubheadersAndKeepsOnlyTheirHeaders() {
        ManualActivity manual = Robolectric.buildActivity(ManualActivity.class).setup().get();
        Toolbar actionBar = manual.findViewById(android.support.v7.appcompat.R.id.action_bar);
        SearchView search = (SearchView) actionBar.getMenu().findItem(R.id.action_search).getActionView();
        // Matching ignores case, so "DEV" finds "Airway devices". Only that subheader and its
        // header remain, giving 2 rows.
        search.setQuery("DEV", false);
        assertEquals(2, manual.adapter.getItemCount());
        assertEquals("Airway", row(manual, 0));
        assertEquals("Airway devices", row(manual, 1));
        // "oxygen" matches under the second header, so "Breathing" is now the first row.
        search.setQuery("oxygen", false);
        assertEquals("Breathing", row(manual, 0));
        assertEquals("Oxygen therapy", row(manual, 1));
        // An empty query brings back all 5 rows.
        search.setQuery("", false);
        assertEquals(5, manual.adapter.getItemCount());
    }

    @Test
    public void headersOfAnotherDatabaseComeWithThatDatabasesSubheaders() {
        // The global content folder is set to fr while the DAO is built for en. The header's
        // subheaders must still come from the en database, where "Airway devices" is the second
        // under "Airway".
        AppConfig.userFolder = "fr";
        assertEquals("Airway devices", new ManualHeaderDAO(app, "en").getManualHeaderWithSubheader().get(0)
                .getManualSubHeaderList().get(1).getName());
    }

    private DWebViewActivity openPage() {
        // Opens the page the way ManualActivity does, with the subheader and file path extras.
        Intent intent = new Intent(app, DWebViewActivity.class).putExtra("subHeader", devices)
                .putExtra("filepath", app.getFilesDir() + "/en/manual/page2.html");
        return Robolectric.buildActivity(DWebViewActivity.class, intent).setup().get();
    }

    private void pageAnswers(WebView webView, String script, String value) {
        // Waits until the activity has evaluated exactly this script, then passes value to its
        // callback as the page's reply. The final call lets the reply be handled before the test
        // reads the UI.
        until(() -> script.equals(shadowOf(webView).getLastEvaluatedJavascript()));
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue(value);
        until(() -> true);
    }

    @Test
    public void thePageSearchCountsStepsWithWrapAndCloses() throws Exception {
        DWebViewActivity page = openPage();
        // The page title comes from the subheader's name.
        assertEquals("Airway devices", page.getTitle());
        assertTrue(shadowOf(page.webView).getLastLoadedUrl().endsWith("/en/manual/page2.html"));

        // The page reports bridge support by calling the registered nativeBridge object with
        // "supportDSBridge". It is reached through reflection on that object's call method.
        Object bridge = shadowOf(page.webView).getJavascriptInterface("nativeBridge");
        bridge.getClass().getMethod("call", String.class, String.class).invoke(bridge, "supportDSBridge", "{}");
        // Only after that call does the search menu show the search bar; the next test checks the
        // case before it.
        shadowOf(page).clickMenuItem(R.id.menuSearch);
        assertEquals(View.VISIBLE, page.searchLayout.getVisibility());

        page.searchInput.setText("air");
        // The first reply is the total number of matches, 3, and the counter shows position 1 of
        // 3.
        pageAnswers(page.webView, "searchKeyword(\"air\")", "3");
        assertEquals("1/3", page.resultCountView.getText().toString());
        page.nextButton.performClick();
        // Replies to nextKeywordResult() are the current match index: 2, then 3.
        pageAnswers(page.webView, "nextKeywordResult()", "2");
        page.nextButton.performClick();
        pageAnswers(page.webView, "nextKeywordResult()", "3");
        assertEquals("3/3", page.resultCountView.getText().toString());
        page.nextButton.performClick();
        // Stepping past the last match, the page replies 1, so the counter wraps to 1/3.
        pageAnswers(page.webView, "nextKeywordResult()", "1");
        assertEquals("1/3", page.resultCountView.getText().toString());
        page.previousButton.performClick();
        // Stepping back from the first match, the reply 3 wraps the counter to 3/3.
        pageAnswers(page.webView, "previousKeywordResult()", "3");
        assertEquals("3/3", page.resultCountView.getText().toString());

        page.closeButton.performClick();
        // cancelSearch() resets the counter to "-", clears the input and hides the bar.
        pageAnswers(page.webView, "cancelSearch()", "0");
        assertEquals("-", page.resultCountView.getText().toString());
        assertEquals("", page.searchInput.getText().toString());
        assertEquals(View.GONE, page.searchLayout.getVisibility());
    }

    @Test
    public void searchWaitsForTheBridgeAndANoMatchSaysNotFound() throws Exception {
        DWebViewActivity page = openPage();
        // Before the bridge is reported, the search menu does nothing and the bar stays gone.
        shadowOf(page).clickMenuItem(R.id.menuSearch);
        assertEquals(View.GONE, page.searchLayout.getVisibility());

        // The item is hidden first, so its becoming visible again shows that the bridge call took
        // effect.
        page.searchMenuItem.setVisible(false);
        Object bridge = shadowOf(page.webView).getJavascriptInterface("nativeBridge");
        // The bridge is called from a separate thread, as Android calls JavaScript interfaces off
        // the UI thread.
        Thread script = new Thread(() -> {
            try {
                bridge.getClass().getMethod("call", String.class, String.class).invoke(bridge, "supportBridge", "{}");
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        script.start();
        script.join();
        // Right after the call the item is still hidden, because the change is posted to the UI
        // thread. Polling then sees it appear.
        assertFalse("changed on the UI thread only", page.searchMenuItem.isVisible());
        until(page.searchMenuItem::isVisible);

        page.bridgeSupported = true;
        shadowOf(page).clickMenuItem(R.id.menuSearch);
        // Two inputs in a row. The script awaited is the one for the latest text, "zz".
        page.searchInput.setText("x");
        page.searchInput.setText("zz");
        pageAnswers(page.webView, "searchKeyword(\"zz\")", "0");
        // A reply of 0 matches shows "Not found".
        assertEquals("Not found", page.resultCountView.getText().toString());
    }

    /**
     * Links in both page screens: videos, images with their description, other local pages in the
     * same view, the rest to the system (when no app takes them, nothing happens).
     */
    @Test
    public void linksOpenTheVideoTheImageOrTheSystemViewer() {
        ManualViewActivity view = Robolectric.buildActivity(ManualViewActivity.class,
                new Intent(app, ManualViewActivity.class).putExtra("subHeader", devices)).setup().get();
        WebView manualWebView = view.findViewById(R.id.webView);
        assertEquals("file:///" + new File(app.getFilesDir(), "en/manual/page2.html").getAbsolutePath(),
                shadowOf(manualWebView).getLastLoadedUrl());
        DWebViewActivity page = openPage();
        // The same four link cases run against the WebViewClient of each screen.
        for (Object[] screen : new Object[][]{{page, page.webView}, {view, manualWebView}}) {
            android.app.Activity activity = (android.app.Activity) screen[0];
            ShadowWebView shadow = shadowOf((WebView) screen[1]);
            String base = "file:///data/en/manual/";

            // A link under video/ opens VideoViewActivity with the full URL as its "video" extra.
            shadow.getWebViewClient().shouldOverrideUrlLoading((WebView) screen[1], base + "video/insertion.mp4");
            Intent video = nextStarted(activity);
            assertEquals(VideoViewActivity.class.getName(), video.getComponent().getClassName());
            assertEquals(base + "video/insertion.mp4", video.getStringExtra("video"));

            // The part before ;;;; becomes the image URL and the part after it the description.
            // Here "Airway%%20device" arrives as "Airway% device".
            shadow.getWebViewClient().shouldOverrideUrlLoading((WebView) screen[1], base + "img/airway.png;;;;Airway%%20device");
            Intent image = nextStarted(activity);
            assertEquals(TouchImageActivity.class.getName(), image.getComponent().getClassName());
            assertEquals(base + "img/airway.png", image.getStringExtra("img"));
            assertEquals("Airway% device", image.getStringExtra("description"));

            // Another local .html page loads in the same WebView, without starting an activity.
            shadow.getWebViewClient().shouldOverrideUrlLoading((WebView) screen[1], base + "page1.html");
            assertEquals(base + "page1.html", shadow.getLastLoadedUrl());

            // Any other URL goes to the system as an ACTION_VIEW intent.
            shadow.getWebViewClient().shouldOverrideUrlLoading((WebView) screen[1], "https://example.org/guide");
            Intent other = nextStarted(activity);
            assertEquals(Intent.ACTION_VIEW, other.getAction());
            assertEquals("https://example.org/guide", other.getDataString());
        }
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent no
        // activity resolves. The two calls below pass only if both screens handle that case and do
        // nothing.
        shadowOf(app).checkActivities(true);
        shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView, "https://example.org/guide");
        shadowOf(manualWebView).getWebViewClient().shouldOverrideUrlLoading(manualWebView, "https://example.org/guide");
    }
}

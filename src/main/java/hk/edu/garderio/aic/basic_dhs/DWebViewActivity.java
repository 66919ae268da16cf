/*
 * Shows a local HTML file named by the launching intent in a DWebView. It adds an in-page keyword
 * search whose bar stays unavailable until the page reports bridge support through JsBridge.
 * Typing at least two characters schedules a search 500 ms later, and the returned count sets
 * totalResults and currentResult; the previous and next buttons then step through these with
 * wraparound, and updateResultText shows them as "current/total". The keyword field is shared by
 * the text watcher, the delayed searches and the close button, so a pending search runs only while
 * the field still holds the text it was scheduled with. Tapped links go through openUrl, which
 * sends videos, images, other local pages and remaining URLs to different destinations.
 */
package hk.edu.garderio.aic.basic_dhs;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hk.edu.garderio.aic.basic_dhs.Object.ManualSubHeader;

import java.io.File;
import java.net.URLDecoder;
import java.util.Locale;

import wendu.dsbridge.DWebView;

public class DWebViewActivity extends BaseActivity {
    DWebView webView;
    LinearLayout searchLayout;
    EditText searchInput;
    TextView resultCountView;
    ImageView previousButton, nextButton, closeButton;

    /**
     * Set only by JsBridge; until then, choosing the search menu item opens nothing.
     */
    boolean bridgeSupported = false;
    String keyword = "";
    MenuItem searchMenuItem;
    /**
     * Stays -1 until the first search returns a count. After that it holds the last count, and a
     * count of 0 makes updateResultText show the not-found text.
     */
    int totalResults = -1;
    int currentResult = -1;

    private final int searchIconMessage = 1;
    /**
     * Bound to the main looper, so JsBridge, which runs off the UI thread, can change the menu
     * icon through it.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == searchIconMessage) {
                // Uses searchMenuItem, which onCreateOptionsMenu assigns.
                searchMenuItem.setIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_search_white_24dp));
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Returning false leaves the editor action to its default handling once the keyboard is
     * hidden.
     */
    private boolean onSearchEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        AppUtils.hideKeyboard(this, searchInput);
        return false;
    }

    /**
     * Wraps from the first result to the last: with 5 results, 1 becomes 0, which is reset to 5.
     * The value passed in is not used.
     */
    private void stepPrevious(Object result) {
        currentResult--;
        if (currentResult <= 0) {
            currentResult = totalResults;
        }
        updateResultText();
    }

    private void onPreviousClick(View view) {
        webView.a("previousKeywordResult", data -> {
            stepPrevious(data);
        });
    }

    /**
     * Wraps from the last result to the first: with 5 results, 5 becomes 6, which is past the end
     * and becomes 1. The value passed in is not used.
     */
    private void stepNext(Object result) {
        currentResult++;
        if (currentResult > totalResults) {
            currentResult = 1;
        }
        updateResultText();
    }

    private void onNextClick(View view) {
        webView.a("nextKeywordResult", data -> {
            stepNext(data);
        });
    }

    /**
     * Clearing the text fires afterTextChanged with an empty string. That sets keyword to "" and
     * schedules nothing, because the text is shorter than two characters.
     */
    private void closeSearch(Object result) {
        AppUtils.hideKeyboard(this, searchInput);
        searchInput.setText("");
        searchLayout.setVisibility(View.GONE);
        resultCountView.setText("-");
    }

    private void onCloseClick(View view) {
        // Cleared first so that any search still waiting in the handler no longer matches keyword
        // and is skipped when its delay ends.
        keyword = "";
        webView.a("cancelSearch", data -> {
            closeSearch(data);
        });
    }

    private void updateResultText() {
        if (totalResults > 0) {
            // Locale.US keeps the digits ASCII whatever the device locale, e.g. "3/5".
            resultCountView.setText(String.format(Locale.US, "%d/%d", currentResult, totalResults));
        } else {
            resultCountView.setText(R.string.not_found);
        }
    }

    @Override
    @SuppressLint("SetJavascriptEnabled")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ds_webview);


        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The launching intent must carry a ManualSubHeader under "subHeader" and a path under
        // "filepath"; without either one, setting the title or building the File fails here.
        ManualSubHeader subHeader = (ManualSubHeader) getIntent().getSerializableExtra("subHeader");
        final String filePath = getIntent().getStringExtra("filepath");
        final File file = new File(filePath);
        System.out.println("file Path: " + file.getAbsolutePath());

        setTitle(subHeader.getName());

        searchLayout = findViewById(R.id.llSearch);
        searchInput = findViewById(R.id.etSearch);
        resultCountView = findViewById(R.id.tvNumResult);
        previousButton = findViewById(R.id.ivSearchPrevious);
        nextButton = findViewById(R.id.ivSearchNext);
        closeButton = findViewById(R.id.ivSearchClose);

        webView = findViewById(R.id.dWebView);
        webView.a(new JsBridge(), null);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // On API 19 and below the page is rewritten after loading. Each video element is
                // replaced by its poster image and a Play link to its first child's source, and
                // tapping the image clicks that link, so playback goes through
                // shouldOverrideUrlLoading and openUrl. The script relies on the page providing $.
                if(Build.VERSION.SDK_INT <= 19) {
                    final StringBuilder javascript = new StringBuilder();
                    javascript.append("javascript:(function(){");

             /*Prepare video elements*/
                    javascript.append("$('video').each(function(){");
                    //insert preview image
                    javascript.append("$(this).before('<img class=\"showVideoView\" src=\"' + $(this).attr('poster') + '\" /><br />');");
                    //replace play button
                    javascript.append("$($(this).next().children()[0]).replaceWith('<a class=\"btn btn-primary\" href=\"' + this.children[0].src + '\">Play</a>');");
                    javascript.append("$(this).remove();");
                    javascript.append("});");

                    javascript.append("$('.showVideoView').click(function(){ $(this).next().next().children()[0].click(); });");
                    javascript.append("})()");
                    System.out.println("JS: " + javascript.toString());

                    view.loadUrl(javascript.toString());
                }
                // The view is made visible only once the page has finished loading, at any API
                // level.
                view.setVisibility(View.VISIBLE);
                Log.i("DWeb", "Load page finish");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the tapped URL itself; openUrl
                // decides where it goes.
                openUrl(url);
                return true;
            }
        });
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setPadding(0, 0,0,0);
        // File access lets the WebView read the local file loaded below.
        webView.getSettings().setAllowFileAccess(true);
        webView.loadUrl("file:///" + file.getAbsolutePath());

        closeButton.setOnClickListener((view) -> {
            onCloseClick(view);
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            // A new count always restarts at the first result; when the count is 0, the not-found
            // text is shown instead.
            private void applyResultCount(Integer result) {
                totalResults = result;
                currentResult = 1;
                updateResultText();
            }

            // Only search if the keyword has not changed during the delay
            private void searchFor(String text) {
                if (keyword.equals(text)) {
                    webView.a("searchKeyword", new Object[]{text}, (Integer count) -> {
                        applyResultCount(count);
                    });
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                Log.i("onTextChanged", "Count: " + count);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                Log.i("After Text Changed", editable.toString());
                String text = editable.toString();
                // keyword is updated on every change, even below the two-character minimum. Typing
                // "ab" then "abc" within 500 ms makes the "ab" search compare "ab" with "abc" and
                // skip, while the "abc" search runs.
                keyword = text;
                if (text.length() >= 2) {
                    // Each change posts its own delayed search with the text captured in the
                    // lambda; only the one matching the latest keyword goes on.
                    handler.postDelayed(() -> {
                        searchFor(text);
                    }, 500);
                }
            }
        });
        searchInput.setOnEditorActionListener((textView, actionId, keyEvent) -> { return onSearchEditorAction(textView, actionId, keyEvent); });
        nextButton.setOnClickListener((view) -> { onNextClick(view); });
        previousButton.setOnClickListener((view) -> { onPreviousClick(view); });
    }

    Menu optionsMenu;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.optionsMenu = menu;
        getMenuInflater().inflate(R.menu.dwebview, menu);
        searchMenuItem = menu.findItem(R.id.menuSearch);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menuSearch:
                // Until JsBridge reports support, choosing search does nothing.
                if (bridgeSupported) {
                    searchLayout.setVisibility(View.VISIBLE);
                    searchInput.requestFocus();
                    AppUtils.showKeyboard(this, searchInput);
                }
                break;
        }
        // Home is not consumed here; after onBackPressed the item is still passed on to the
        // superclass.
        return super.onOptionsItemSelected(item);
    }


    /**
     * Routes a tapped URL: ".mp4" goes to the video screen, "/img/" to the image viewer, another
     * local file to this view, anything else to an ACTION_VIEW intent, if an app takes it. The
     * video check comes first, so a URL with both goes to the video screen.
     */
    private void openUrl(String url) {
        System.out.println(url);
        boolean isPhoto = url.contains("/img/");
        // Built up front as the fallback for URLs that match none of the branches below.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (url.contains(".mp4")) {
            intent = new Intent(this, VideoViewActivity.class);
            intent.putExtra("video", url);
            System.out.println("Video: " + url);
        } else if (isPhoto) {
            try {
                String[] imgSrc = url.split("/img/");
                String descriptor = "";
                String[] detail = imgSrc[1].split(";;;;");
                // A missing second part, or the literal "undefined", leaves the description empty.
                if (detail.length > 1 && !detail[1].equalsIgnoreCase("undefined")) {
                    //Descriptor is passed by web; one that cannot be decoded leaves it empty
                    try {
                        descriptor = URLDecoder.decode(detail[1].replaceAll("%%","%25%"), "UTF-8");
                    } catch (IllegalArgumentException e) {
                        System.out.println("Cannot decode");
                    }
                }
                intent = new Intent(this, TouchImageActivity.class);
                intent.putExtra("img", imgSrc[0] + "/img/" + detail[0]);
                intent.putExtra("description", descriptor);
                startActivity(intent);
            } catch (Exception e) {
                System.out.println("Cannot decode");
                System.out.println(e.toString());
            }
            // Image URLs never reach the ACTION_VIEW fallback, even when the image screen fails to
            // start.
            return;
        } else if (url.startsWith("file:")) {
            // Another local page opens here: a file URL is handed to no other app.
            webView.loadUrl(url);
            return;
        }
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Its methods are called from the page's script on a thread other than the UI thread. Both set
     * bridgeSupported, which enables the search menu item, and hand their menu changes to the
     * main-looper handler.
     */
    class JsBridge {
        @JavascriptInterface
        public void supportDSBridge(Object obj) {
            bridgeSupported = true;
            Message message = Message.obtain();
            message.what = searchIconMessage;
            handler.sendMessage(message);
            Log.i("dWeb", "Receive web Support Bridge");
        }

        /**
         * Also called on the JavaScript interface thread, so the menu change is posted too.
         */
        @JavascriptInterface
        public void supportBridge(Object obj) {
            bridgeSupported = true;
            handler.post(() -> searchMenuItem.setVisible(true));
            Log.i("dWeb", "Support Bridge");
        }
    }
}

/*
 * Shows a local HTML file, named by the "path" extra, in a WebView with JavaScript and zoom
 * enabled, and titles the screen with the "title" extra. shouldOverrideUrlLoading routes every
 * link to openUrl. openUrl sends .mp4 links to VideoViewActivity, loads file: links in the same
 * WebView and hands other links to ACTION_VIEW. On API 19 and below, a jQuery script runs after
 * each page load and replaces video elements. A print menu item appears only when the "printable"
 * extra is true and the API is 19 or higher.
 */
package hk.edu.garderio.aic.basic_dhs;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;

public class WebViewActivity extends BaseActivity {

    WebView webView;
    /**
     * Defaults to false when the starting intent carries no "printable" extra, which keeps the
     * print item hidden.
     */
    Boolean printable;

    @Override
    @SuppressLint("SetJavascriptEnabled")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_view);

        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        webView = findViewById(R.id.webView);

        String title = getIntent().getStringExtra("title");
        String path = getIntent().getStringExtra("path");
        printable = getIntent().getBooleanExtra("printable", false);

        setTitle(title);

        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                //Apply JS to replace video with image / button for play video
                if (Build.VERSION.SDK_INT <= 19) {
                    StringBuilder js = new StringBuilder();
                    js.append("javascript:(function(){")
                            .append("$('video').each(function(){")
                            .append("$(this).before('<img class=\"showVideoView\" src=\"' + $(this).attr('poster') + '\" /><br />');")
                            .append("$($(this).next().children()[0]).replaceWith('<a class=\"btn btn-primary\" href=\"' + this.children[0].src + '\">Play</a>');")
                            .append("$(this).remove();")
                            .append("});")
                            .append("$('.showVideoView').click(function(){ $(this).next().next().children()[0].click(); });")
                            .append("})()");
                    System.out.println("JS: "+js.toString());
                    view.loadUrl(js.toString());
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                openUrl(url);
                // Returning true stops the WebView from loading the link itself, so openUrl alone
                // decides where it goes.
                return true;
            }
        });

        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setPadding(0, 0, 0, 0);
        // With overview mode and a wide viewport, the page starts zoomed out to fit the screen
        // width.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        // getAbsolutePath resolves a relative path against the process working directory before it
        // is turned into a file URL.
        webView.loadUrl("file:///"+new File(path).getAbsolutePath());
    }

    private void openUrl(String url)
    {
        // Videos open in the in-app player, other local pages here, other links in an external
        // viewer if an app takes them
        System.out.println(url);
        Intent intent;
        // contains rather than endsWith sends any URL containing ".mp4" to the video screen. This
        // check comes before the file: branch, so local .mp4 files go there too.
        if(url.contains(".mp4"))
        {
            intent = new Intent(WebViewActivity.this, VideoViewActivity.class);
            intent.putExtra("video", url);
            System.out.println("Video: "+url);
        }
        else if(url.startsWith("file:"))
        {
            // A file URL is handed to no other app.
            webView.loadUrl(url);
            return;
        }
        else
        {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        // When no installed app handles the intent, the exception is only printed and the user
        // stays on this page.
        try
        {
            startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
            e.printStackTrace();
        }
    }


    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void printPage(WebView webView) {

        // PrintManager and createPrintDocumentAdapter exist only from API 19; older devices get
        // the sorry dialog instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            PrintManager printManager = (PrintManager) baseContext
                    .getSystemService(Context.PRINT_SERVICE);

            PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter();

            String jobName = getString(R.string.app_name) + " Document";

            // The job is named after the app with " Document" appended and uses default print
            // attributes. If there is no print manager, an error dialog is shown.
            if (printManager != null) {
                printManager.print(jobName, printAdapter, new PrintAttributes.Builder().build());
                return;
            }

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(WebViewActivity.this);
            alertDialog.setTitle(R.string.text_error)
                    .setMessage(R.string.text_fail_to_print)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> dismissErrorDialog(dialog, which) )
                    .create().show();
        }
        else
        {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(WebViewActivity.this);
            alertDialog.setTitle(R.string.text_sorry)
                    .setMessage(R.string.text_device_not_support)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> dismissSorryDialog(dialog, which) )
                    .create().show();
        }
    }


    /**
     * An AlertDialog button closes its dialog by default, so these handlers need no body.
     */
    private static void dismissErrorDialog(DialogInterface dialog, int which)
    {
    }

    private static void dismissSorryDialog(DialogInterface dialog, int which)
    {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_print, menu);
        // Hides the first item of menu_print when printing cannot work or the caller did not
        // request it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || !printable)
            menu.getItem(0).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {
            // The up arrow acts as back; the call still falls through to the superclass
            // afterwards.
            super.onBackPressed();
        }
        else if (id == R.id.menu_print)
            printPage(webView);

        return super.onOptionsItemSelected(item);
    }

}

/*
 * Shows an HTML page from the app's assets in a plain WebView, taking the title and the
 * asset-relative path from the "name" and "path" intent extras.
 */
package hk.edu.garderio.aic.basic_dhs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MenuItem;
import android.webkit.WebView;

public class LearningObjectiveWebViewActivity extends BaseActivity {
    WebView webView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        webView = findViewById(R.id.webView);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final String title = getIntent().getStringExtra("name");
        final String path = getIntent().getStringExtra("path");

        setTitle(title);

        webView.loadUrl("file:///android_asset/" + path);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}

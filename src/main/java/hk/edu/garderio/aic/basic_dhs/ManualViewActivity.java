package hk.edu.garderio.aic.basic_dhs;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import hk.edu.garderio.aic.basic_dhs.Object.ManualSubHeader;

import java.io.File;
import java.net.URLDecoder;

public class ManualViewActivity extends BaseActivity {


    WebView webView;

    /**
     * Routes a link tapped in the manual. Tests run in order: ".mp4" opens the video player,
     * "/img/" opens the zoomable image viewer, another local file opens in this view, anything
     * else goes to ACTION_VIEW if an app takes it. A ".mp4" link under "/img/" therefore plays as
     * a video.
     */
    private void openLink(String url){
        System.out.println(url);
        Intent intent = null;

        if(url.contains(".mp4")){
            intent = new Intent(ManualViewActivity.this,VideoViewActivity.class);
            intent.putExtra("video",url);
            System.out.println("Video: "+url);
        }else if(url.contains("/img/")){
            try{
                String[] part = url.split("/img/");
                String[] detail = part[1].split(";;;;");
                String description = "";

                // the image link may carry a URL-encoded description after ";;;;"
                if(detail.length > 1 && !detail[1].equalsIgnoreCase("undefined")){
                    // "%%" becomes "%25%" so that a literal percent before an escape survives
                    // decoding. For example, "50%%20off" becomes "50%25%20off", which decodes to
                    // "50% off".
                    // One that cannot be decoded leaves the description empty.
                    try{
                        description = URLDecoder.decode(detail[1].replaceAll("%%","%25%"),"UTF-8");
                    }catch(IllegalArgumentException e){
                        System.out.println("Cannot decode");
                    }
                }

                Intent singleImageIntent = new Intent(ManualViewActivity.this,TouchImageActivity.class);
                singleImageIntent.putExtra("img", part[0]+"/img/"+detail[0]);
                singleImageIntent.putExtra("description",description);
                startActivity(singleImageIntent);
                return;
            }catch(Exception e){
                System.out.println("Cannot decode");
                System.out.println(e.toString());
                return;
            }
        }else if(url.startsWith("file:")){
            // a file URL is handed to no other app
            webView.loadUrl(url);
            return;
        }else{
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        try{
            startActivity(intent);
        }catch(ActivityNotFoundException e){
            e.printStackTrace();
        }
    }

    @SuppressLint("SetJavascriptEnabled")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_view);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        ManualSubHeader subHeader = (ManualSubHeader) getIntent().getSerializableExtra("subHeader");
        String filePath = AppConfig.getStorageRoot() + AppConfig.userFolder + File.separator;
        // The intent must carry a "subHeader" extra. The path follows AppConfig.userFolder, so a
        // content-language change takes effect on the next open.
        File file = new File(filePath + "manual/" + File.separator + subHeader.getPath());
        setTitle(subHeader.getName());
        webView = findViewById(R.id.webView);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // old WebViews cannot play the video tags, so replace them with a poster image and a play link
                if(Build.VERSION.SDK_INT <= 19){
                    String command = "javascript:(function(){";
                    command += "$('video').each(function(){" +
                            "$(this).before('<img class=\"showVideoView\" src=\"' + $(this).attr('poster') + '\" /><br />');"+
                            "$($(this).next().children()[0]).replaceWith('<a class=\"btn btn-primary\" href=\"' + this.children[0].src + '\">Play</a>');"+
                            "$(this).remove();"+
                            "});";
                    command += "$('.showVideoView').click(function(){ $(this).next().next().children()[0].click(); });";
                    command += "})()";

                    System.out.println("JS: "+command);
                    // Runs the script inside the loaded page and relies on jQuery being there.
                    // After the video is removed, the poster's next().next() is the element
                    // holding the Play link, so the poster's click handler clicks that link.
                    webView.loadUrl(command);

                }
                // The page is made visible only once loading has finished.
                webView.setVisibility(View.VISIBLE);
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    openLink(url);
                    return true;
            }
        });
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setPadding(0,0,0,0);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        webView.loadUrl("file:///"+file.getAbsolutePath());

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The item still falls through to super.onOptionsItemSelected after going back.
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

}

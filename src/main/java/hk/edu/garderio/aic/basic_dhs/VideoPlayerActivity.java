/*
 * Plays a local video file, whose path arrives in the "filePath" extra, in an EasyVideoPlayer
 * view. The activity registers itself as the player's callback. All of its callback overrides have
 * empty bodies, so player events cause no action here.
 */
package hk.edu.garderio.aic.basic_dhs;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.afollestad.easyvideoplayer.EasyVideoCallback;
import com.afollestad.easyvideoplayer.EasyVideoPlayer;

import java.io.File;

public class VideoPlayerActivity extends AppCompatActivity implements EasyVideoCallback {

    private EasyVideoPlayer player;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String filePath = getIntent().getStringExtra("filePath");
        // Without a path, the activity shows a toast and finishes before any layout is set. The
        // return keeps onCreate from reaching the player setup.
        if(filePath == null)
        {
            Toast.makeText(VideoPlayerActivity.this, "Error", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        setContentView(R.layout.activity_easy_player);
        player = findViewById(R.id.player);
        player.setCallback(this);
        player.setSource(Uri.fromFile(new File(filePath)));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs on every pause, so the player is called each time the activity leaves the
        // foreground.
        player.g();
    }




    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void a(EasyVideoPlayer player) {
    }

    @Override
    public void a(EasyVideoPlayer player, Uri source) {
    }

    @Override
    public void a(int position) {
    }

    @Override
    public void a(EasyVideoPlayer player, Exception e) {
    }

    @Override
    public void b(EasyVideoPlayer player) {
    }

    @Override
    public void c(EasyVideoPlayer player) {
    }

    @Override
    public void b(EasyVideoPlayer player, Uri source) {
    }

    @Override
    public void d(EasyVideoPlayer player) {
    }

    @Override
    public void e(EasyVideoPlayer player) {
    }


}

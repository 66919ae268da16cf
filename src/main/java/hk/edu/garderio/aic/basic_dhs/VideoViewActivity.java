/*
 * Reads two string extras from the launching intent. The description is shown as text, and the
 * video string is parsed into a Uri for the VideoView, which gets a MediaController for its
 * playback controls.
 */
package hk.edu.garderio.aic.basic_dhs;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

/**
 * Plays the video a page links to, from the "video" URL, under its "description".
 */
public class VideoViewActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_view);

        TextView descriptionView = findViewById(R.id.tvDescription);
        descriptionView.setText(getIntent().getStringExtra("description"));

        VideoView videoView = findViewById(R.id.videoView);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("video")));
        // VideoView accepts start before the source is prepared and begins playing once
        // preparation ends.
        videoView.start();
    }
}

/* Stand-in for the video player library (no registry serves it): a view that plays one source with
 * the framework's MediaPlayer on a SurfaceView, telling its callback of each event (see
 * EasyVideoCallback). */
package com.afollestad.easyvideoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

public class EasyVideoPlayer extends FrameLayout implements SurfaceHolder.Callback {

    private EasyVideoCallback callback;
    private MediaPlayer player;
    private Uri source;

    public EasyVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The library's player lays its own playback controls and seek bar over the video; this
        // stub adds only a bare SurfaceView.
        SurfaceView surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setCallback(EasyVideoCallback callback) {
        this.callback = callback;
    }

    /**
     * Opens the source and plays it as soon as it is prepared.
     */
    public void setSource(Uri source) {
        release();
        this.source = source;
        callback.a(this, source);
        player = new MediaPlayer();
        player.setOnPreparedListener(mp -> {
            callback.b(this);
            mp.start();
            callback.c(this);
        });
        player.setOnCompletionListener(mp -> callback.e(this));
        player.setOnBufferingUpdateListener((mp, percent) -> callback.a(percent));
        player.setOnErrorListener((mp, what, extra) -> {
            callback.a(this, new Exception("Playback error " + what + ", " + extra));
            return true;
        });
        try {
            player.setDataSource(getContext(), source);
            callback.a(this);
            player.prepareAsync();
        } catch (Exception e) {
            callback.a(this, e);
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /**
     * Pauses playback, if it is playing.
     */
    public void g() {
        if (isPlaying()) {
            player.pause();
            callback.d(this);
        }
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
            callback.b(this, source);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        release();
        super.onDetachedFromWindow();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (player != null)
            player.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (player != null)
            player.setDisplay(null);
    }
}

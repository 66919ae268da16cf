/* Stand-in for the video player library (no registry serves it): what the player tells its
 * callback. The events, by method:
 *   a(player)            preparing: a source was set and is being opened
 *   b(player)            prepared: the source is ready to play
 *   c(player)            started
 *   d(player)            paused
 *   e(player)            completion: played to its end
 *   a(percent)           buffering, percent of the source loaded
 *   a(player, exception) error: the source cannot be played
 *   a(player, source)    a source was set
 *   b(player, source)    released: the player let go of that source when it left the screen */
package com.afollestad.easyvideoplayer;

import android.net.Uri;

public interface EasyVideoCallback {

    void a(EasyVideoPlayer player);

    void b(EasyVideoPlayer player);

    void c(EasyVideoPlayer player);

    void d(EasyVideoPlayer player);

    void e(EasyVideoPlayer player);

    void a(int percent);

    void a(EasyVideoPlayer player, Exception e);

    void a(EasyVideoPlayer player, Uri source);

    void b(EasyVideoPlayer player, Uri source);
}

/*
 * Keeps a single static player, so starting a new sound stops and releases the one before.
 */
package com.calteren.customer.Control.Main.Voice;

import android.media.MediaPlayer;
import android.util.Log;

/** Plays one sound file at a time with a single shared MediaPlayer. */
public class MediaHelper {
    private static MediaPlayer mediaPlayer;

    public static void playSound(String path) {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(path);
            // prepare blocks the calling thread until the source is ready. Any failure is only
            // logged, and the new player stays in the field until the next call releases it.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            Log.e("MediaHelper", "playSound failed", e);
        }
    }
}

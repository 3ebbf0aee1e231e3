/*
 * Plays short sound clips from the app's raw resources for order and car events. Each public event
 * method builds an android.resource URI from a resource name and passes it to doInitSound.
 * doInitSound starts a new thread with its own MediaPlayer, plays the clip to the end and then
 * releases the player. Calls return at once and share no state, so overlapping calls play at the
 * same time.
 */
package org.ta.easy.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

public final class Scoring extends ContextWrapper {
    public Scoring(Context base) {
        super(base);
    }

    public void orderOk() {
        doInitSound(this, getRawUri("order_ok"));
    }

    public void orderCancel() {
        doInitSound(this, getRawUri("order_cancel"));
    }

    public void carOnPos() {
        doInitSound(this, getRawUri("car_onpos"));
    }

    public void NOcar() {
        doInitSound(this, getRawUri("nocar"));
    }

    public void carOk() {
        doInitSound(this, getRawUri("car_ok"));
    }

    /**
     * Follows the same playback pattern as the Uri overload, but reads the clip from a byte range
     * of an asset file descriptor given by its start offset and length.
     */
    private void doInitSound(final AssetFileDescriptor afd) {
        new Thread(() -> {
            MediaPlayer mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                mediaPlayer.prepare();
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                }
                mediaPlayer.start();
                while (mediaPlayer.isPlaying()) {
                    Thread.sleep(100);
                }
            } catch (Exception e) {
                Log.i("AudioManagers", "Ups we have exception");
            } finally {
                mediaPlayer.release();
            }
        }).start();
    }

    public Uri getRawUri(String resourseName) {
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .encodedAuthority(getPackageName())
                .encodedPath(String.format("raw/%s", resourseName))
                .build();

    }

    private void doInitSound(Context context, final Uri resourseUri) {
        new Thread(() -> {
            MediaPlayer mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(context, resourseUri);
                mediaPlayer.prepare();
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                }
                mediaPlayer.start();
                // Polling every 100 ms keeps the thread, and so the player, alive until playback
                // ends. The finally block then releases it, including after any exception.
                while (mediaPlayer.isPlaying()) {
                    Thread.sleep(100);
                }
            } catch (Exception e) {
                Log.i("AudioManagers", "Ups we have exception");
            } finally {
                mediaPlayer.release();
            }
        }).start();
    }
}

package app.audio;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.chibde.visualizer.LineBarVisualizer;
import com.draranor.noice_reducer.R;

/**
 * Plays one source with MediaPlayer and shows it on the visualizer. mode names the source: "NOISY"
 * and "NOISE_LESS" are the bundled samples, anything else is a file path or a Uri string. The
 * source is prepared in the constructor, so the duration is known at once; stopPlayback ends the
 * player for good and release frees the visualizer, in either order.
 */
public class AudioPlayer {
    private static final String TAG = "_AudioPlayer";
    private static final long TICK_MS = 200;

    public String mode;
    private MediaPlayer mediaPlayer;
    private final ProgressListener listener;
    private final LineBarVisualizer visualizer;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                listener.onProgress(mediaPlayer.getCurrentPosition());
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    public AudioPlayer(Activity activity, Context context, String mode, ProgressListener listener, LineBarVisualizer visualizer) {
        this.mode = mode;
        this.listener = listener;
        this.visualizer = visualizer;
        Context ctx = context != null ? context : activity;
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(ctx, sourceUri(ctx, mode));
            mediaPlayer.prepare();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    handler.removeCallbacks(ticker);
                    mp.seekTo(0);
                    AudioPlayer.this.listener.onPlaybackCompleted2();
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Log.d(TAG, "onError: " + what + " " + extra);
                    stopPlayback();
                    AudioPlayer.this.listener.onInterrupted();
                    return true;
                }
            });
        } catch (Exception e) {
            Log.d(TAG, "cannot load " + mode, e);
            if (mediaPlayer != null) mediaPlayer.release();
            mediaPlayer = null;
            listener.onInterrupted();
        }
    }

    private static Uri sourceUri(Context context, String mode) {
        if ("NOISY".equals(mode)) return rawUri(context, R.raw.noisy_sample);
        if ("NOISE_LESS".equals(mode)) return rawUri(context, R.raw.noiseless_sample);
        return Uri.parse(mode);
    }

    private static Uri rawUri(Context context, int id) {
        return Uri.parse("android.resource://" + context.getPackageName() + "/" + id);
    }

    public void startPlayback() {
        if (mediaPlayer == null) return;
        mediaPlayer.start();
        if (visualizer != null) visualizer.setPlayer(mediaPlayer.getAudioSessionId());
        handler.removeCallbacks(ticker);
        handler.post(ticker);
    }

    public void pausePlayback() {
        if (mediaPlayer == null) return;
        if (mediaPlayer.isPlaying()) mediaPlayer.pause();
        handler.removeCallbacks(ticker);
    }

    /** Stops and frees the MediaPlayer; the object cannot play again. */
    public void stopPlayback() {
        handler.removeCallbacks(ticker);
        if (mediaPlayer == null) return;
        try {
            if (mediaPlayer.isPlaying()) mediaPlayer.stop();
        } catch (IllegalStateException ignored) {
        }
        mediaPlayer.release();
        mediaPlayer = null;
    }

    /** Frees the visualizer's capture of this player. */
    public void release() {
        handler.removeCallbacks(ticker);
        if (visualizer != null) visualizer.release();
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public void seekToPosition(int position) {
        if (mediaPlayer != null) mediaPlayer.seekTo(position);
    }

    /** Length in milliseconds, 0 when the source could not be loaded. */
    public int getMediaDuration() {
        return mediaPlayer == null ? 0 : Math.max(0, mediaPlayer.getDuration());
    }
}

package com.draranor.noice_reducer.video_noise_reducer;

import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.draranor.noice_reducer.R;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import java.io.File;

/**
 * A screen that plays a video file with ExoPlayer in the layout's video_player_view, with a
 * loading_indicator while it buffers and a status_text for messages. The views are bound once the
 * subclass sets its layout. Subclasses hear of a failed or paused playback through
 * onPlaybackError / onPlaybackPaused; leaving the screen pauses the video.
 */
public abstract class BaseVideoActivity extends AppCompatActivity {

    protected ExoPlayer exoPlayer;
    protected boolean isVideoPlaying;
    protected View loadingIndicator;
    protected PlayerView videoPlayerView;
    protected TextView statusTextView;
    private String videoPath;

    private final Player.Listener playerListener = new Player.Listener() {
        @Override
        public void onPlaybackStateChanged(int state) {
            if (loadingIndicator != null) {
                loadingIndicator.setVisibility(state == Player.STATE_BUFFERING ? View.VISIBLE : View.INVISIBLE);
            }
            if (state == Player.STATE_ENDED) {
                exoPlayer.setPlayWhenReady(false); // onPlayWhenReadyChanged calls onPlaybackPaused
                exoPlayer.seekTo(0);
                isVideoPlaying = false;
            }
        }

        @Override
        public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
            if (!playWhenReady) {
                onPlaybackPaused();
            }
        }

        @Override
        public void onPlayerError(PlaybackException error) {
            isVideoPlaying = false;
            if (loadingIndicator != null) {
                loadingIndicator.setVisibility(View.INVISIBLE);
            }
            onPlaybackError();
        }
    };

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        videoPlayerView = findViewById(R.id.video_player_view);
        loadingIndicator = findViewById(R.id.loading_indicator);
        statusTextView = findViewById(R.id.status_text);
    }

    /** Makes the player and shows it; the video loaded before, if any, is prepared again. */
    protected void initVideoPlayer() {
        exoPlayer = new ExoPlayer.Builder(this).build();
        exoPlayer.addListener(playerListener);
        if (videoPlayerView != null) {
            videoPlayerView.setPlayer(exoPlayer);
        }
        if (videoPath != null) {
            exoPlayer.setMediaItem(MediaItem.fromUri(Uri.fromFile(new File(videoPath))));
            exoPlayer.prepare();
        }
    }

    /** Prepares the file and starts playing it. */
    protected void loadVideo(String path) {
        videoPath = path;
        if (exoPlayer == null) {
            initVideoPlayer();
        } else {
            exoPlayer.setMediaItem(MediaItem.fromUri(Uri.fromFile(new File(path))));
            exoPlayer.prepare();
        }
        playVideo();
    }

    protected void playVideo() {
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(true);
        }
    }

    protected void pauseVideo() {
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
        }
    }

    /** The video can't be played. */
    protected void onPlaybackError() {
    }

    /** The video stopped playing (paused or at its end). */
    protected void onPlaybackPaused() {
    }

    @Override
    protected void onPause() {
        pauseVideo();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (exoPlayer != null) {
            exoPlayer.removeListener(playerListener);
            exoPlayer.release();
            exoPlayer = null;
        }
    }
}

/*
 * Plays one media source through an ExoPlayer bound to views looked up in rootView, which a
 * subclass must set before setMediaUri or setMediaPath calls initPlayer. initPlayer wires a seek
 * bar and a player listener. That listener drives the loading bar, a self-reposting one-second
 * positionUpdater on handler, and the error view through showError. userPaused is set by
 * pausePlayback and cleared by resumePlayback, and it decides whether a play-when-ready change
 * refreshes only the position or the whole progress. Durations come from the player, or from the
 * host intent's "duration" extra while the player has none.
 */
package app.denoise;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.Player;
import com.draranor.noice_reducer.R;

import app.audio.JalleRiaHelper;

public abstract class BasePlayerFragment extends Fragment {

    /**
     * Static, so it is shared by every instance; when it is 1, the seek bar listener enforces the
     * limitSeconds window.
     */
    protected static int mode;
    // region memebers
    public View rootView;
    protected ExoPlayer player;
    protected String mediaPath;
    protected PlayerView playerView;
    protected ProgressBar loadingBar;
    protected Uri mediaUri;
    protected TextView currentTimeView;
    protected Handler handler;
    /**
     * Seconds to jump back to in mode 1 once the position reaches limitSeconds.
     */
    protected int seekSeconds;
    /**
     * Upper bound, in seconds, checked against the position on each seek bar change in mode 1.
     */
    protected int limitSeconds;
    protected SeekBar seekBar;
    /**
     * onPlayWhenReadyChanged reads this to tell a pause made through pausePlayback from one made
     * by the player itself.
     */
    boolean userPaused = false;
    protected Runnable positionUpdater;
    protected TextView totalDurationView;
    protected TextView errorView;
    private String currentSource;
    /**
     * Guards startUpdates so that only one positionUpdater chain is posted at a time.
     */
    public boolean updating = false;
    //endregion

    private long getIntentDuration() {
        long duration = 0;

        try {
            // A missing extra gives 0, and any failure, such as no attached activity, also leaves
            // 0.
            duration = Long.parseLong(
                    String.valueOf(requireActivity().getIntent().
                               getLongExtra("duration", 0)));
        } catch (Exception ignored) {
        }
        return duration;
    }

    private void showError(Exception e) {
        // Pausing comes first because it acts only on a non-null player; the reference is cleared
        // only after release.
        pausePlayback();
        releasePlayer();
        player = null;
        playerView.setVisibility(View.INVISIBLE);
        loadingBar.setVisibility(View.GONE);
        findViewInRoot(R.id.error_msg).setVisibility(View.VISIBLE);
        onLoadFailed();
    }

    private void showLoading() {
        // Runs on the ready state: the duration is now known, so it is refreshed and the loading
        // bar hidden.
        updateTotalDuration(getDuration());
        loadingBar.setVisibility(View.GONE);
    }

    private void updateProgress(long current, long duration) {
        updateTotalDuration(duration);
        currentTimeView.setText(JalleRiaHelper.formatHms(current));

        // The bar's range is in milliseconds, so onStopTrackingTouch can pass its progress
        // straight to seekTo.
        seekBar.setMax((int) duration);
        seekBar.setProgress((int) current);
    }

    private void updatePosition(long current) {
        // The bar follows the content position, while the text shows the position passed in.
        seekBar.setProgress((int) player.getContentPosition());
        currentTimeView.setText(JalleRiaHelper.formatHms(current));
    }

    private void updateTotalDuration(long duration) {
        if (totalDurationView != null) {
            totalDurationView.setText(JalleRiaHelper.formatHms(duration));
        }
    }

    // region progress updater
    private void createPositionUpdater() {
        positionUpdater = new Runnable() {

            @Override
            public void run() {
                long duration = getDuration();
                String currentPosition =
                        JalleRiaHelper.formatHms(player.getCurrentPosition());
                currentTimeView.setText(currentPosition);

                updateProgress(player.getCurrentPosition(), duration);

                // Reposts itself every second; the chain ends only when stopUpdates removes the
                // pending callback.
                handler.postDelayed(positionUpdater, 1000);
            }
        };
    }

    private void startUpdates() {
        if (!updating) {
            updating = true;
            // The first tick lands one second after the start, not at once.
            handler.postDelayed(positionUpdater, 1000);
        }
    }

    private void stopUpdates() {
        updating = false;
        handler.removeCallbacks(positionUpdater);
    }

    private void updateViewVisibility() {

        // Undoes showError before a new load: the player and loading bar become visible and the
        // error text is hidden.
        if (playerView.getVisibility() != View.VISIBLE) {
            playerView.setVisibility(View.VISIBLE);
        }

        if (loadingBar.getVisibility() != View.VISIBLE) {
            loadingBar.setVisibility(View.VISIBLE);
        }

        if (findViewInRoot(R.id.error_msg).getVisibility() == View.VISIBLE) {
            findViewInRoot(R.id.error_msg).setVisibility(View.INVISIBLE);
        }
    }

    // endregion

    // region Utility
    public <T extends View> T findViewInRoot(int id) {
        // rootView must already be set, or this throws NullPointerException.
        return rootView.findViewById(id);
    }

    public String getSource() {
        return this.currentSource;
    }

    public long getDuration() {
        long mDuration = 0;

        // ExoPlayer reports an unknown duration as a negative constant, so both a missing player
        // and a non-positive duration fall back to the intent extra.
        if (player == null) {
            mDuration = getIntentDuration();
        } else if (player.getDuration() <= 0) {
            mDuration = getIntentDuration();
        } else {
            mDuration = player.getDuration();
        }

        return mDuration;
    }
    // endregion

    /*
     * should be overridden to inform child class that
     * player was cannot load with error
     */
    protected abstract void onLoadFailed();

    /*
        pauses playback and marks it as paused
     */
    public void pausePlayback() {
        if (player != null) {
            userPaused = true;
            player.setPlayWhenReady(false);
            stopUpdates();
        }
    }

    public void releasePlayer() {
        // The field is left pointing at the released player; showError nulls it itself.
        if (player != null) {
            try {
                player.release();
                mediaUri = null;
            } catch (Exception ignored) {
            }
        }
    }

    public void setMediaUri(Uri uri) {
        this.mediaUri = uri;
        // Records the source for getSource, then rebuilds the player for it.
        currentSource = uri.toString();
        initPlayer(mediaUri.toString());
    }

    public void setMediaPath(String path) {
        this.mediaPath = path;
        currentSource = path;
        initPlayer(mediaPath);
    }

    protected void initPlayer(String mediaSource) {
        loadingBar = (ProgressBar) findViewInRoot(R.id.loadingVPanel);
        currentTimeView = (TextView) findViewInRoot(R.id.txt_currentTime);
        totalDurationView = (TextView) findViewInRoot(R.id.txt_totalDuration);
        errorView = (TextView) findViewInRoot(R.id.error_msg);

        // Size thresholds take priority over buffered-time targets when the player decides to stop
        // loading.
        DefaultLoadControl audioAttribs = new DefaultLoadControl.Builder().
                                   setPrioritizeTimeOverSizeThresholds(false).
                                   build();

        // Any earlier player is released before the field is replaced.
        if (player != null) {
            player.release();
        }
        player = new ExoPlayer.Builder(requireContext()).
                         setLoadControl(audioAttribs).
                         build();

        playerView = (PlayerView) findViewInRoot(R.id.player_view);
        playerView.setUseController(false);
        playerView.requestFocus();
        playerView.setPlayer(player);

        updateViewVisibility();

        seekBar = (SeekBar) findViewInRoot(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // For example, with limitSeconds 30 and seekSeconds 10, any bar change once the
                // position reaches 30000 ms seeks back to 10000 ms and pauses.
                if (mode == 1) {
                    if (limitSeconds <= (player.getCurrentPosition() / 1000)) {
                        player.seekTo(seekSeconds * 1000L);
                        pausePlayback();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (player != null) {
                    player.seekTo(seekBar.getProgress());
                }
            }
        });

        player.addListener(new Player.Listener() {

            @Override
            public void onPlaybackStateChanged(int playbackState) {
                // 1 idle, 2 buffering, 3 ready, 4 ended
                if (playbackState == 2) {
                    loadingBar.setVisibility(View.VISIBLE);
                } else if (playbackState == 3) {
                    showLoading();
                } else if (playbackState == 4) {
                    // At the end the player rewinds and pauses, which marks userPaused, before the
                    // subclass is told.
                    player.seekTo(0);
                    pausePlayback();
                    onPlaybackCompleted();
                } else if (playbackState == 1) {
                    loadingBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPlayWhenReadyChanged(boolean playWhenReady, int playbackState) {
                if (playWhenReady) {
                    startUpdates();
                } else {
                    stopUpdates();
                }

                // A pause not made through pausePlayback only moves the bar and time text;
                // otherwise the bar range, the total and the position are all refreshed.
                if (player != null && !playWhenReady & !userPaused) {
                    updatePosition(player.getCurrentPosition());
                } else if (player != null) {
                    updateProgress(player.getCurrentPosition(), getDuration());
                }
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                showError(error);
            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                updateTotalDuration(getDuration());
            }
        });

        try {
            // A parse failure lands in the catch below and shows the error view instead of
            // playing.
            Uri mediaUri = Uri.parse(mediaSource);
            if (mediaUri == null) {
                mediaUri = Uri.parse("");
            }

            MediaItem mediaItem = MediaItem.fromUri(mediaUri);
            player.setMediaItem(mediaItem);
            player.prepare();
            // Setting play-when-ready fires onPlayWhenReadyChanged, which starts the position
            // updater.
            player.setPlayWhenReady(true);
        } catch (Exception e) {
            showError(e);
        }
    }

    /*
        resumes playback and clears the paused mark
     */
    public void resumePlayback() {
        userPaused = false;
        // Needs a player, so call this only after initPlayer.
        player.setPlayWhenReady(true);
        startUpdates();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // A missing or unparsable extra leaves mediaUri unchanged.
            mediaUri = Uri.parse((getActivity().getIntent().
                                          getStringExtra("uri")));
        } catch (Exception ignored) {
        }
        // The no-argument Handler binds to the calling thread's Looper, here the main thread, so
        // positionUpdater touches views on it.
        handler = new Handler();
        // This must exist before startUpdates posts it.
        createPositionUpdater();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the pending tick keeps positionUpdater from running after the fragment is
        // destroyed.
        stopUpdates();
        releasePlayer();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The pause goes through pausePlayback, so it is marked as a user pause.
        pausePlayback();
    }

    protected abstract void onPlaybackCompleted();
}

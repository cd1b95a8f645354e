/*
 * Plays one media URI, taken from the launch intent, in an ExoPlayer view that uses its own
 * play/pause button, 5-second skip buttons and a seek bar instead of the built-in controller.
 * onCreate copies the intent extras into static fields and builds a self-reposting one-second
 * progress runnable. initPlayer must run after that, because the listeners it wires use that
 * handler and runnable; it finds the views, builds the player and starts preparing the media.
 * Player callbacks then drive the spinner, the error view and the progress ticking. Subclasses can
 * react through onPositionChanged, onPlaybackEnded and onErrorShown.
 */
package app.player;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import com.draranor.noice_reducer.R;

import app.media.AppUtils;

public abstract class VideoPlayerActivity extends BaseProcessingActivity {
    /**
     * Filled in onCreate; being static, these are shared by all instances of this class and its
     * subclasses, so each new launch overwrites them.
     */
    protected static String mediaUri;
    protected static String title;
    protected static String durationExtra;
    protected static int activityCode;
    protected ProgressBar progressBar;
    protected TextView positionText;
    protected TextView durationText;
    private PlayerView playerView;
    protected SeekBar seekBar;
    protected Runnable progressRunnable;
    protected ImageButton forwardButton;
    protected ImageButton playButton;
    protected ImageButton rewindButton;
    protected SimpleExoPlayer player;
    protected Handler handler2;
    /**
     * Whole seconds, read only by the seek bar listener when activityCode is 1.
     */
    protected int seekTargetSeconds;
    protected int stopAtSeconds;
    protected boolean paused = false;
    /**
     * Keeps at most one tick pending; without it, each start call would post another parallel
     * one-second loop.
     */
    private boolean progressScheduled = false;
    /**
     * Reads "duration" as an int extra with default 0 and widens it to long through a string; any
     * exception gives 0, so 0 means the duration is unknown.
     */
    private long readDurationFromIntent() {
        try {
            return Long.parseLong(String.valueOf(getIntent().getIntExtra("duration", 0)));
        } catch (Exception e) {
            return 0;
        }
    }
    /** Show player error and hide progress */
    private void showError(Throwable throwable) {
        // Pausing first stops the ticking while the player still exists; nulling it afterwards
        // sends later clicks and getTotalDuration down their no-player branches.
        pausePlayback();
        releasePlayer();
        player = null;
        playerView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.GONE);
        findViewById(R.id.errorView).setVisibility(View.VISIBLE);
        onErrorShown();
    }
    private void releasePlayer() {
        if (player != null) {
            try {
                player.release();
            } catch (Exception ignored) {}
        }
    }

    /**
     * The seek bar works in milliseconds, so a 90-second clip gives a max of 90000 and the
     * progress is the position in the same unit.
     */
    private void updateProgress(long position, long duration) {
            updateDuration(duration);
            positionText.setText(AppUtils.formatDuration(position));
            seekBar.setMax((int) duration);
            seekBar.setProgress((int) position);
        }

        private void updatePosition(long position) {
            // The bar takes the player's live position, while the text uses the passed value.
            seekBar.setProgress((int) player.getCurrentPosition());
            positionText.setText(AppUtils.formatDuration(position));
        }
        private void updateDuration(long duration) {
            if (durationText != null) {
                durationText.setText(AppUtils.formatDuration(duration));
            }
        }

        private void createProgressRunnable() {
        // Each run refreshes the text and seek bar, tells subclasses the position, then reposts
        // itself 1000 ms later; the loop ends only when stopProgressTicking removes the callback.
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                long duration = getTotalDuration();
                String formatted = AppUtils.formatDuration(player.getCurrentPosition());

                positionText.setText(formatted);

                updateProgress(
                        player.getCurrentPosition(),
                        duration
                );
                long currentPosition = player.getCurrentPosition();
                onPositionChanged((int) currentPosition);
                handler2.postDelayed(progressRunnable, 1000);
            }
        };
    }


    private void startProgressTicking() {
        if (!progressScheduled) {
            progressScheduled = true;
            handler2.postDelayed(progressRunnable, 1000);
        }
    }
    private void resumePlayback() {
        // Cleared before playWhenReady changes, so the listener sees the user-driven state.
        paused = false;
        playButton.setImageResource(R.drawable.ic_pause);
        player.setPlayWhenReady(true);
        startProgressTicking();
    }
    private void stopProgressTicking() {
        progressScheduled = false;
        handler2.removeCallbacks(progressRunnable);
    }
    /** Hides the progress and error views and shows the player. */
    public void showPlayer() {
        progressBar.setVisibility(View.GONE);
        if (player != null) {
            updateProgress(player.getCurrentPosition(), getTotalDuration());
        }
        findViewById(R.id.errorView).setVisibility(View.GONE);
        playerView.setVisibility(View.VISIBLE);
        updateDuration(getTotalDuration());
    }
    /**
     * Uses the player's duration only when it is positive; before the media is loaded ExoPlayer
     * reports an unset (negative) duration, so the intent value stands in.
     */
    public long getTotalDuration(){
        if (player != null) {
            if (player.getDuration() <= 0) {
                return readDurationFromIntent();
            }
            return player.getDuration();
        }

        return  readDurationFromIntent();
    }

    // pause it

    public void pausePlayback() {
        // Without a player this does nothing, not even update the paused flag.
        if (player != null) {
            paused = true;
            player.setPlayWhenReady(false);
            playButton.setImageResource(R.drawable.ic_play);
            stopProgressTicking();
        }
    }
    /** Initialize the player */
    protected void initPlayer() {
        progressBar = findViewById(R.id.progressBar);
        positionText = findViewById(R.id.positionText);
        durationText = findViewById(R.id.durationText);
        playButton = findViewById(R.id.playBtn);
        forwardButton = findViewById(R.id.fwd15Btn);
        rewindButton = findViewById(R.id.rew15Btn);
        forwardButton.setOnClickListener(v -> {
            if(player != null) {
                // Jumps 5 seconds ahead of the current position; the rewind button below jumps 5
                // seconds back.
                player.seekTo(player.getCurrentPosition() + 5_000);
            }
        });

        rewindButton.setOnClickListener(v -> {
            if(player != null) {
                player.seekTo(player.getCurrentPosition() - 5_000);
            }
        });
        playButton.setOnClickListener(v -> {
            if (player != null) {
                if (player.isPlaying()) {
                    pausePlayback();
                } else {
                    resumePlayback();
                }
            }
        });
        // Buffering limits are built with size thresholds taking priority over time thresholds.
        DefaultLoadControl renderersFactory = new DefaultLoadControl.Builder()
                .setPrioritizeTimeOverSizeThresholds(false)
                .build();
        player = new SimpleExoPlayer.Builder(this).setLoadControl(renderersFactory).build();
        playerView = findViewById(R.id.player);
        playerView.setUseController(false);
        playerView.requestFocus();
        playerView.setPlayer(player);
        seekBar = findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs on every progress change, including the runnable's. Once playback reaches
                // stopAtSeconds it jumps back to seekTargetSeconds and pauses; with target 10 and
                // stop 20, reaching 20 s seeks to 10000 ms.
                if (activityCode == 1) {
                    if (stopAtSeconds <= player.getCurrentPosition() / 1000) {
                        player.seekTo(seekTargetSeconds * 1000L);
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
                    // Progress is in milliseconds because the max is set from the duration in
                    // milliseconds.
                    player.seekTo(seekBar.getProgress());
                }
            }
        });
        player.addListener(new Player.Listener() {
@Override
            public void onPlayWhenReadyChanged(boolean isPlaying, int reason) {
                // The parameter is the play-when-ready flag, not whether frames are playing.
                if (isPlaying) {
                    startProgressTicking();
                } else {
                    stopProgressTicking();
                    playButton.setImageResource(R.drawable.ic_play);
                }
              // pausePlayback sets paused before clearing play-when-ready, so a user pause takes
              // the full updateProgress branch; other stops only refresh the position.
              if (player != null && !isPlaying & !paused) {
                  updatePosition(player.getCurrentPosition());
              } else if (player != null) {
                  updateProgress(player.getCurrentPosition(), getTotalDuration());
              }
            }

            @Override
            public void onPlaybackStateChanged(int playbackState) {
                // The numbers are ExoPlayer's idle, buffering, ready and ended states.
                switch (playbackState) {
                    case 1:
                        progressBar.setVisibility(View.GONE);
                        break;
                    case 2:
                        progressBar.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        showPlayer();
                        break;
                    case 4:
                        // At the end it rewinds to the start and pauses, so pressing play restarts
                        // the media.
                        player.seekTo(0);
                        pausePlayback();
                        playButton.setImageResource(R.drawable.ic_play);
                        onPlaybackEnded();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onIsPlayingChanged(boolean b) { }

            @Override
            public void onPlayerError(PlaybackException error) {
                showError(error);
            }
        });
        // Create a media item.
try {
    Uri uri = Uri.parse(mediaUri);
    // Falls back to an empty Uri if parsing returns null.
    Uri safeUri = (uri != null) ? uri : Uri.parse("");

    MediaItem mediaItem = MediaItem.fromUri(safeUri);

    player.setMediaItem(mediaItem);
    player.prepare();
    player.setPlayWhenReady(true);

    playButton.setImageResource(R.drawable.ic_pause);
} catch (Exception e) {
    // Any failure while setting up the media goes to the same error view as a playback error.
    showError(e);
}
    }
    /**
     * Empty hooks for subclasses; the default does nothing.
     */
    public void onErrorShown() {
    }
    public void onPlaybackEnded() {
    }
    // Interface methods for subclasses
    public void onPositionChanged(int currentPosition) {
        // Override in subclasses if needed
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mediaUri = getIntent().getStringExtra("uri");
        title =getIntent().getStringExtra("name");

        // Read as a long extra here, while getTotalDuration's fallback reads the same key as an
        // int.
        durationExtra =
                String.valueOf(getIntent().getLongExtra("duration", 0));
        activityCode = getIntent().getIntExtra("activity_code", 0);
       // Created on the thread running onCreate, so ticks run on the UI thread that owns the
       // views.
       handler2 = new Handler();
        createProgressRunnable();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ticking is stopped before release so no pending run reaches a released player.
        stopProgressTicking();
        releasePlayer();
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen pauses playback and stops the ticks, and the play icon is shown
        // again.
        pausePlayback();
    }
    }

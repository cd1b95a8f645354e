package com.draranor.audio_video_manager.module;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.arthenica.ffmpegkit.usecase.ExecuteBinaryResponseHandler;
import com.draranor.noice_reducer.R;
import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;

import java.util.Locale;

import app.player.BaseProcessingActivity;

/**
 * Base of the audio cutter: the working file and the paths around it, the selection (start and
 * end in milliseconds, set on the range bar or through the time dialog), playback of the
 * selection, and the output format. Subclasses start the jobs and override onFileLoaded to hear
 * when a working file has been (re)loaded.
 */
public abstract class AudioCutterModule extends BaseProcessingActivity {
    /** The picked file's URI, the local working copy, and the output of the last step. */
    protected String inputUri, currentPath, resultPath;
    /** Selection and length of the working file, in milliseconds. */
    protected long selectionStart, selectionEnd, totalDuration;
    /** Length of the output of the running job, in milliseconds. */
    protected long processDuration;
    /**
     * false: times go to ffmpeg as seconds with two decimals (formatSeconds) and the selection
     * strip must be loaded first; true: as whole seconds.
     */
    protected boolean timeInMillis = false;
    /**
     * Handler given to the cutter's ffmpeg tasks: the screen's own job handler, with the outcome
     * (success, failure, finish) brought to the UI thread, since ffmpeg reports it from its worker.
     */
    protected ExecuteBinaryResponseHandler mode;
    /** The selection strip of the working file; loaded once the file's length is known. */
    protected final SelectionStrip waveformView = new SelectionStrip();

    private TextView fileInfoText, startText, endText;
    private RangeSeekBar rangeBar;
    private ImageButton playButton;
    private MediaPlayer mediaPlayer;
    private final Runnable stopAtSelectionEnd = this::stopPlayback;

    public class SelectionStrip {
        private boolean loaded;

        public boolean isLoaded() {
            return loaded;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ExecuteBinaryResponseHandler jobHandler = responseHandler;
        mode = new ExecuteBinaryResponseHandler() {
            @Override
            public void onStart() {
                jobHandler.onStart();
            }

            @Override
            public void onProgress(String message) {
                jobHandler.onProgress(message);
            }

            @Override
            public void onSuccess(String message) {
                runOnUiThread(() -> jobHandler.onSuccess(message));
            }

            @Override
            public void onFailure(String message) {
                runOnUiThread(() -> jobHandler.onFailure(message));
            }

            @Override
            public void onFinish() {
                runOnUiThread(jobHandler::onFinish);
            }
        };
    }

    protected Handler getUiHandler() {
        return getMainHandler();
    }

    /** Milliseconds as seconds with two decimals: 45500 gives "45.50". */
    public String formatSeconds(long millis) {
        return String.format(Locale.US, "%.2f", millis / 1000.0);
    }

    /** Milliseconds as minutes, seconds and hundredths: 65430 gives "01:05.43". */
    private String formatTime(long millis) {
        return String.format(Locale.US, "%02d:%02d.%02d", millis / 60000, millis / 1000 % 60, millis / 10 % 100);
    }

    /** The cuts copy the audio stream, so the output keeps the working file's extension. */
    public String getOutputFormat() {
        String path = currentPath != null ? currentPath : inputUri;
        return path.substring(path.lastIndexOf('.') + 1);
    }

    /** The analytics tag of the next job. */
    public void setProcessName(String name) {
        setTagText(name);
    }

    /** Binds the selection views inside the given layout. */
    public void setView(View view) {
        fileInfoText = view.findViewById(R.id.cutter_file_info);
        startText = view.findViewById(R.id.cutter_start_time);
        endText = view.findViewById(R.id.cutter_end_time);
        rangeBar = view.findViewById(R.id.cutter_range_bar);
        playButton = view.findViewById(R.id.cutter_play_button);
        startText.setOnClickListener(v -> showTimeDialog(this, selectionStart, selectionEnd, totalDuration, true));
        endText.setOnClickListener(v -> showTimeDialog(this, selectionStart, selectionEnd, totalDuration, false));
        playButton.setOnClickListener(v -> {
            if (mediaPlayer != null) stopPlayback();
            else startPlayback();
        });
        rangeBar.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar bar, float leftValue, float rightValue, boolean isFromUser) {
                if (isFromUser) {
                    selectionStart = (long) leftValue;
                    selectionEnd = (long) rightValue;
                    showSelection(false);
                }
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar bar, boolean isLeft) {
                stopPlayback();
            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar bar, boolean isLeft) {
            }
        });
        showSelection(true);
    }

    /** A new working file: playback of the old one stops. */
    public void setFilePath(String path) {
        stopPlayback();
        currentPath = path;
    }

    /** May be called from ffmpeg's worker: the text is set on the UI thread. */
    public void setFileInfo(String info) {
        runOnUiThread(() -> {
            if (fileInfoText != null) fileInfoText.setText(info);
        });
    }

    /**
     * The working file's length; a new length makes the selection the whole file, while 0 (a probe
     * that read no length) keeps what is known. May be called from ffmpeg's worker: the selection
     * is set on the UI thread.
     */
    public void setDuration(long duration) {
        runOnUiThread(() -> {
            if (duration <= 0) return;
            if (duration != totalDuration) {
                totalDuration = duration;
                selectionStart = 0;
                selectionEnd = duration;
            }
            waveformView.loaded = true;
            showSelection(true);
        });
    }

    /** Reads the working file again; onFileLoaded follows once it is there. */
    public void loadWaveform() {
        waveformView.loaded = false;
        stopPlayback();
        final String path = currentPath;
        if (path != null && new java.io.File(path).exists()) {
            getUiHandler().post(this::onFileLoaded);
        }
    }

    public void redrawWaveform() {
        loadWaveform();
    }

    /** Called when the working file has been (re)loaded. */
    public void onFileLoaded() {
    }

    @Override
    public void onDurationSet(long duration, boolean forStart) {
        if (forStart) selectionStart = duration;
        else selectionEnd = duration;
        showSelection(true);
    }

    public void setPlaybackEnabled(boolean enabled) {
        if (playButton != null) playButton.setEnabled(enabled);
    }

    public void stopPlayback() {
        getUiHandler().removeCallbacks(stopAtSelectionEnd);
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (Exception ignored) {
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (playButton != null) playButton.setImageResource(R.drawable.ic_play);
    }

    /** Plays the selection of the working file and stops at its end. */
    private void startPlayback() {
        if (currentPath == null || selectionEnd <= selectionStart) return;
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(currentPath);
            mediaPlayer.prepare();
            mediaPlayer.seekTo((int) selectionStart);
            mediaPlayer.setOnCompletionListener(mp -> stopPlayback());
            mediaPlayer.start();
            playButton.setImageResource(R.drawable.ic_pause);
            getUiHandler().postDelayed(stopAtSelectionEnd, selectionEnd - selectionStart);
        } catch (Exception e) {
            stopPlayback();
            showError(getString(R.string.tools_play_failed));
        }
    }

    /** A job has ended: the selection may be played again. */
    @Override
    public void onProcessResult(boolean success, String path) {
        super.onProcessResult(success, path);
        setPlaybackEnabled(true);
    }

    private void showSelection(boolean moveBar) {
        if (startText == null) return;
        startText.setText(formatTime(selectionStart));
        endText.setText(formatTime(selectionEnd));
        if (moveBar) {
            rangeBar.setRange(0, Math.max(1, totalDuration));
            rangeBar.setProgress(selectionStart, selectionEnd);
        }
        setPlaybackEnabled(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopPlayback();
    }

    @Override
    protected void onDestroy() {
        stopPlayback();
        super.onDestroy();
    }
}

/*
 * Records audio into a user-named file in the recordings directory and lets the user pause or
 * resume, save, cancel, play back and send the take on for denoising. Button clicks arrive at
 * onClick and are routed to handlers that drive a shared AudioRecorder, whose output path is set
 * by prepareOutputFile before each start. A background thread reads the volatile recording flag
 * and the recorder's paused state to post the elapsed time to a progress notification, and exits
 * once either says recording has stopped. The denoise action hands the recorded path back to the
 * calling activity as a result and finishes. onCreate must bind the views before building the
 * recorder and the notification, because both use bound views or state set up there.
 */
package com.draranor.noice_reducer.activities;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.devlomi.record_view.RecordButton;
import com.devlomi.record_view.RecordView;
import com.draranor.noice_reducer.R;
import com.draranor.noice_reducer.utilities.User;

import java.io.File;

import app.audio.AudioRecorder;
import app.audio.ProgressNotifier;
import app.audio.RecorderConfig;
import app.media.AppPaths;
import app.media.AppUtils;
import app.storage.RecordingFiles;
import app.ui.dialogs.DialogHelper;
import pl.droidsonroids.gif.GifImageView;

public class RecordAudioActivity extends AppCompatActivity
        implements View.OnClickListener {

    private RecordButton recordButton;
    private ImageButton saveButton;
    private ImageButton cancelButton;
    private ImageButton playButton;
    private ImageButton denoiseButton;

    private TextView saveLabel;
    private TextView cancelLabel;
    private TextView playLabel;
    private TextView denoiseLabel;
    private TextView formatLabel;

    private EditText fileNameInput;
    private Chronometer recordChronometer;
    private GifImageView loadingImage;

    private AudioRecorder recorder;
    private RecorderConfig audioFormat;
    private RecordView recordView;
    /**
     * Written on the UI thread and read by the duration thread; clearing it ends that thread's
     * loop, which then cancels the notification.
     */
    private volatile boolean recording;

    private MediaPlayer mediaPlayer;
    private ProgressNotifier notificationHelper;

    private void resetViews() {

    }

    /**
     * Stops playback, checks that the recorded file exists and is not too short, then returns its
     * path to the caller under the extra "inputAudioPath" with RESULT_OK and closes this screen.
     */
    public void denoiseRecordedAudio() {
        stopPlayer();
        String inputAudioPath = recorder.getOutputPath();
        // The null check comes first because constructing a File from a null path would throw.
        if (inputAudioPath == null || !new File(inputAudioPath).exists()) {
            DialogHelper.showMessage(this,
                    getString(R.string.recorded_file_not_exists));
            return;
        }
        // Too-short files are rejected here so the caller never receives a clip below the
        // processing threshold.
        if (AppUtils.isTooShort(this, new File(inputAudioPath))) {
            DialogHelper.showMessage(this, "Audio must be at least 1 seconds long!");
            Log.d("RecordAudioActivity", "denoiseRecordedAudio: " +
                    "recorded file is less than processing treshold");
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("inputAudioPath",
                inputAudioPath);
        RecordAudioActivity.this.setResult(RESULT_OK, intent);
        RecordAudioActivity.this.finish();
    }

    @Override
    public void onClick(View view) {
        // Only the five buttons registered in bindViews use this listener, so any other id falls
        // through without effect.
        switch (view.getId()) {
            case R.id.ib_record:
                onRecordClicked(view);
                break;

            case R.id.ib_save:
                saveRecording();
                break;

            case R.id.ib_cancel:
                cancelRecording();
                break;
            case R.id.ib_play:
                onPlayClicked();
                break;
            case R.id.ib_denoise:
                onDenoiseClicked();
                break;
        }

    }

    /**
     * Stops the take, deletes its file, then reports the result by checking whether the file is
     * still on disk.
     */
    private void cancelRecording() {
        stopRecording();
        RecordingFiles.deleteFile(recorder.getOutputPath());
        recordView.cancel();
        showSaveStatus(false);
    }

    private void onDenoiseClicked() {
        denoiseRecordedAudio();
    }

    private void onPlayClicked() {
        togglePlayback();
    }

    /**
     * When idle, the record button starts a new take; during a take it only pauses or resumes,
     * since stopping is left to save or cancel.
     */
    private void onRecordClicked(View v) {
        if (!recording) {
            startRecording(v);
        } else {
            toggleRecording();
        }
    }

    /**
     * Stops the take and reveals play and denoise, because both need a finished file.
     */
    private void saveRecording() {
        stopRecording();
        setPlaybackControlsVisibility(View.VISIBLE);
        resetViews();
        showSaveStatus(true);
    }

    /**
     * Covers all four combinations: save with the file present gives a toast, save without it a
     * dialog, cancel without it a toast, and cancel with it still present a deletion-failed
     * dialog.
     */
    private void showSaveStatus(boolean isSave) {
        boolean isLocalFileExits = new File(recorder.getOutputPath()).exists();
        if (isSave && isLocalFileExits) {
            showToast("File saved successfully.");
        } else if (isSave && !isLocalFileExits) {
            DialogHelper.showMessage(this,
                    "Saving failed. Try recording again.");
        } else if (!isSave && !isLocalFileExits) {
            showToast("Recording canceled.");
        } else if (!isSave && isLocalFileExits) {
            DialogHelper.showMessage(this,
                    "Failed to delete temporary recorded file. " +
                            "Try deleting the file from default file browser.");
        }
    }

    private String getFileNameText() {
        return fileNameInput.getText().toString().trim();
    }

    /**
     * Acts only while playing; the stopped player is not reused, since togglePlayback releases it
     * and creates a new one.
     */
    private void stopPlayer() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            playButton.setImageResource(
                    R.drawable.custom_recorder_play_btn_drawable);
        }
    }

    /**
     * Flips between paused and running; the button icon follows the recorder's state afterwards,
     * showing pause while it runs.
     */
    private void toggleRecording() {
        if (!recorder.isPaused()) {
            recorder.pause();

            recordView.pause();
            loadingImage.setVisibility(View.INVISIBLE);
        } else {
            recorder.resume();
            loadingImage.setVisibility(View.VISIBLE);
            recordView.resume();

            // The earlier duration thread exits as soon as it sees the pause, so resuming has to
            // start a new one.
            startDurationTimer();
        }
        updateRecordButton(!recorder.isPaused());
    }

    /**
     * The RecordView is created in code rather than inflated; it drives the bound chronometer and
     * supplies the start and finish sounds.
     */
    private void initRecorder() {
        audioFormat = new RecorderConfig(this);

        recorder = new AudioRecorder(audioFormat);
        recordView = new RecordView(this);
        recordView.setCounterView(recordChronometer);
        recordView.setCustomSounds(R.raw.record_start, R.raw.record_finished, 0);
    }

    private void initNotification() {
        // Free users get a different notification channel from paid users; the title is the same
        // for both.
        if (User.userType.getValue() == User.Type.FREE) {
            notificationHelper = new ProgressNotifier(this,
                    getString(R.string.notification_channel_progress), true,
                    RecordAudioActivity.class,
                    R.drawable.notification_icon);
        } else {
            notificationHelper = new ProgressNotifier(this,
                    getString(R.string.notification_channel_progress_paid),
                    true,
                    RecordAudioActivity.class,
                    R.drawable.notification_icon);
        }
        notificationHelper.setTitle("Recording Audio..");
    }

    private void bindViews() {
        recordButton = findViewById(R.id.ib_record);
        saveButton = findViewById(R.id.ib_save);
        cancelButton = findViewById(R.id.ib_cancel);
        playButton = findViewById(R.id.ib_play);
        denoiseButton = findViewById(R.id.ib_denoise);

        saveLabel = findViewById(R.id.tv_save);
        cancelLabel = findViewById(R.id.tv_cancel);
        playLabel = findViewById(R.id.tv_play);
        denoiseLabel = findViewById(R.id.tv_denoise);
        formatLabel = findViewById(R.id.tv_format);

        fileNameInput = findViewById(R.id.et_filename);
        recordChronometer = findViewById(R.id.chronometer);
        loadingImage = findViewById(R.id.loading_image);

        recordButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        denoiseButton.setOnClickListener(this);

        // Until a take starts, only the record button and the name input are usable.
        setPlaybackControlsVisibility(View.GONE);
        setSaveControlsVisibility(View.GONE);
    }

    /**
     * Pauses if playing; otherwise it builds a fresh player from the file each time, so pressing
     * play after a pause starts from the beginning.
     */
    private void togglePlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playButton.setImageResource(
                    R.drawable.custom_recorder_play_btn_drawable);
        } else {
            String path = recorder.getOutputPath();
            if (path == null || !new File(path).exists()) {
                DialogHelper.showMessage(this,
                        getString(R.string.record_audio_first));
                return;
            }

            // The previous player is released before being replaced so its native resources are
            // not leaked.
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = MediaPlayer.create(this,
                    Uri.fromFile(new File(path)));
            // MediaPlayer.create returns null when the file cannot be prepared, so this handles
            // unreadable or empty recordings.
            if (mediaPlayer == null) {
                DialogHelper.showMessage(this,
                        getString(R.string.error_playing_rec_audio));
                return;
            }

            mediaPlayer.start();

            playButton.setImageResource(R.drawable.play_pressed);

            // Puts the play icon back when playback reaches the end.
            mediaPlayer.setOnCompletionListener(mp -> {
                playButton.setImageResource(
                        R.drawable.custom_recorder_play_btn_drawable);
            });
        }
    }

    /**
     * Returns false and shows the validator's message unless it returns the literal
     * "file_name_valid"; otherwise it sets the recorder's target, e.g. "memo" with extension "m4a"
     * becomes recordingsDirectory/memo.m4a.
     */
    private boolean prepareOutputFile() {
        String fileName = getFileNameText();
        String errorMsg = RecordingFiles.validateFileName(fileName);
        if (!errorMsg.equals("file_name_valid")) {
            DialogHelper.showMessage(this, errorMsg);
            return false;
        }
        recorder.setOutputPath(AppPaths.recordingsDirectory
                + File.separator + fileName + "."
                + audioFormat.getExtension());
        return true;
    }

    private void setPlaybackControlsVisibility(int visibility) {
        playButton.setVisibility(visibility);
        playLabel.setVisibility(visibility);

        denoiseButton.setVisibility(visibility);
        denoiseLabel.setVisibility(visibility);
    }

    private void setSaveControlsVisibility(int visibility) {
        saveButton.setVisibility(visibility);
        saveLabel.setVisibility(visibility);

        cancelButton.setVisibility(visibility);
        cancelLabel.setVisibility(visibility);
    }

    // Updates the notification with the elapsed time while recording is active and not paused
    private void startDurationTimer() {
        // Polls every 500 ms, showing elapsedRealtime minus the RecordView counter's start time;
        // for example, 12,000 ms after the counter starts it formats 12 seconds.
        Thread durationThread = new Thread(() -> {
            while (recording && !recorder.isPaused()) {
                String duration = "DURATION: " + AppUtils.formatDuration(SystemClock.elapsedRealtime() - recordView.getCounterTime());
                notificationHelper.updateNotification(duration,
                        true);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Runs whenever the loop ends, whether from a stop or a pause, so the notification
            // never outlives an active take.
            notificationHelper.cancelAll();
        });

        durationThread.start();
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    private void startRecording(final View v) {
        // Name validation comes first so an invalid name leaves every piece of state untouched.
        if (!prepareOutputFile()) {
            return;
        }

        // Must be set before startDurationTimer below, or the new thread would see false and exit
        // at once.
        recording = true;
        // Playback is stopped so the old take is not heard during the new recording.
        stopPlayer();
        recordView.playSound(RecordView.START_SOUND);
        loadingImage.setVisibility(View.VISIBLE);
        recorder.start();
        updateRecordButton(true);

        setSaveControlsVisibility(View.VISIBLE);
        setPlaybackControlsVisibility(View.GONE);

        // The cast holds because this method is reached only from the record button's click.
        recordView.start((RecordButton) v);
        startDurationTimer();
    }

    /**
     * Clears the flag before calling stop so the duration thread ends even if stop throws; any
     * failure is logged and the UI is still reset.
     */
    private void stopRecording() {
        try {
            recording = false;
            recorder.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }

        loadingImage.setVisibility(View.INVISIBLE);
        updateRecordButton(false);
        setSaveControlsVisibility(View.GONE);

        recordView.stop();
        recordView.playSound(RecordView.FINISH_SOUND);
    }

    /**
     * True shows the pause icon for an active take; false shows the record icon.
     */
    private void updateRecordButton(boolean flag) {
        int imgId = flag ? R.drawable.img_pause : R.drawable.img_record;
        recordButton.setImageResource(imgId);
    }

    private void setFormatLabel(String format) {
        formatLabel.setText("." + format);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_audio);

        bindViews();
        // Must follow bindViews because the RecordView needs the bound chronometer, and must come
        // before setFormatLabel, which reads audioFormat.
        initRecorder();
        resetViews();
        setFormatLabel(audioFormat.getExtension());
        initNotification();
    }

    @Override
    protected void onPause() {
        // Only playback is stopped here; a take that is in progress keeps recording while the
        // screen is in the background.
        super.onPause();
        stopPlayer();
    }

    @Override
    protected void onDestroy() {
        // Stops any take still in progress so the recorder is not left running; clearing the flag
        // also ends the duration thread.
        if (recording) {
            recording = false;
            try {
                recorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Releases the player and drops the reference so its native resources are freed with the
        // activity.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

}

/*
 * Records one channel of AAC audio to the recordings folder, plays it back, and returns its path
 * to the calling activity so it can be denoised. The record button either starts the MediaRecorder
 * or stops through recordView, whose onFinish listener stops and resets the recorder, then deletes
 * a clip that is too short or saves its path under AUDIO_RECORD_LOC. While recording, a background
 * thread polls the static isRecording flag and updates a progress notification. onCreate restores
 * the saved path and onDestroy clears it. Free users also get a banner ad and a daily limit check.
 */
package com.draranor.noice_reducer;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.devlomi.record_view.RecordButton;
import com.devlomi.record_view.RecordView;
import com.devlomi.record_view.OnRecordListener;
import com.draranor.noice_reducer.utilities.User;
import com.draranor.noice_reducer.utilities.ForegroundTracker;

import ads.AdBannerLoader;
import ads.AdPolicy;
import app.audio.ProgressNotifier;
import app.media.AppPaths;
import app.media.AppUtils;
import app.ui.dialogs.DialogHelper;
import app.util.NetworkChecker;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class AudioRecorderActivity extends Activity {
    RecordView recordView;
    private ImageButton playButton, recordButton, denoiseButton;
    private MediaPlayer mediaPlayer;
    /**
     * Path of the current recording. It starts empty, is set when recording starts or a saved path
     * is restored, and is read by play and denoise.
     */
    private String recordedFilePath = "";

    /**
     * Created in onCreate, and created again on the first click if that failed. It is reused
     * across recordings by calling reset after each one, and released only in onDestroy.
     */
    MediaRecorder mediaRecorder;

    private Handler handler;

    Chronometer timer;

    /**
     * Wall-clock time taken just before MediaRecorder.start; the notification thread subtracts it
     * from the current time to get the elapsed time.
     */
    long recordStartTime;

    /**
     * Mirrors the stored recording_count and is overwritten on each incrementRecordingCount call.
     */
    private int recordingCount = 1;

    ProgressNotifier notification;
    /**
     * Static, so every instance of this activity shares it. The UI thread writes it and the timer
     * thread's loop reads it.
     */
    private static Boolean isRecording = false;
    private CoordinatorLayout rootLayout;


    /**
     * Queues the daily-limit handler on the UI thread, so it runs after the message dialog shown
     * just before the call.
     */
    private void postAdLimitDialog() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                FileChecker.onDailyLimitReached();
            }
        });
    }

    /**
     * Splits milliseconds into whole minutes and leftover seconds: 125000 ms gives 2 minutes and
     * 125 - 120 = 5 seconds, so "02:05". Minutes are not capped, so one hour shows as "60:00".
     */
    private String formatElapsed(long milliseconds) {
        return String.format(Locale.ENGLISH, "%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(milliseconds),
                TimeUnit.MILLISECONDS.toSeconds(milliseconds) - TimeUnit.MINUTES.toSeconds(
                        TimeUnit.MILLISECONDS.toMinutes(milliseconds)));
    }

    /**
     * Returns a base name without extension. If "<title>.m4a" is free, the title is used
     * unchanged. Otherwise the stored counter is bumped; a count above 1 gives
     * "Recording__<count>" if that file is free, else the first free "_<n>" suffix from 1 up is
     * used. Example: with Recording.m4a and Recording_1.m4a present, that gives "Recording_2".
     */
    private String uniqueFileName(String recordingTitle){
        boolean sameFileExists = new File(AppPaths.recordingsDir
                + File.separator + recordingTitle + ".m4a").exists();
        if(!sameFileExists){
            return recordingTitle;
        }else{
            // Side effect: the stored counter goes up on every name collision, even when the
            // counter-based name ends up unused.
            incrementRecordingCount();
            int newFileIndex = 1;
            if(recordingCount > newFileIndex && !new File(AppPaths.recordingsDir
                    + File.separator + "Recording__" + recordingCount + ".m4a").exists()){
                return "Recording__" + String.valueOf(recordingCount);
            }
            // Tries suffixes from 1 upward and stops at the first one with no file on disk.
            while(true){
                boolean  fileExistsWithCount = new File(AppPaths.recordingsDir
                        + File.separator + recordingTitle + "_" +
                        String.valueOf(newFileIndex) + ".m4a").exists();
                if(fileExistsWithCount){
                    newFileIndex++;
                }else {
                    break;
                }
            }
            return recordingTitle+"_"+String.valueOf(newFileIndex);
        }
    }

    /**
     * Uses stop rather than pause, so this player cannot resume; onPlayRecordedAudio builds a new
     * player for the next play.
     */
    private void stopPlayback(){
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            this.<ImageButton>findViewById(R.id.play_recorded_audio).setImageResource(R.drawable.custom_recorder_play_btn_drawable);
        }
    }

    /**
     * Returns true and shows a toast while a recording is running, so callers can simply return.
     */
    private boolean ensureNotRecording(){
        if(isRecording){
            showToast(getString(R.string.finish_recording_first),Toast.LENGTH_SHORT);
        }
        return isRecording;
    }

    private void showRecordedFile(String recordedFilePath){
        this.recordedFilePath = recordedFilePath;
        // Shows the file's duration in the chronometer view instead of a running count.
        timer.setText(AppUtils.getAudioDuration(new File(this.recordedFilePath),this,this));
    }

    private void showAdHolder(){
        try {
            this.findViewById(R.id.ad_holder).setVisibility(View.VISIBLE);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void loadAd(){
        View adHolder = findViewById(R.id.ad_holder);
        adHolder.setPadding(0,0,0,0);
        (new AdBannerLoader(this)).load(adHolder);
    }

    /**
     * Every 500 ms while isRecording is true, puts the time elapsed since recordStartTime into the
     * ongoing notification, then cancels all notifications once the flag drops. The flag is
     * checked only between sleeps, so the thread ends up to half a second after recording stops.
     */
    private void startTimerThread(){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (isRecording)
                {
                    long millis = System.currentTimeMillis() - recordStartTime;
                    String timeString = AppUtils.formatDuration(millis);
                    timeString = "DURATION: " + timeString;
                    notification.updateNotification(timeString, true);
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                notification.cancelAll();
            }
        });
        thread.start();
    }

    public int incrementRecordingCount(){
        // The preferences file is named after this activity's toString(). The field gets the value
        // read and the store gets that value plus one: stored 4 gives field 4 and stored 5.
        recordingCount = AppUtils.readInt("recording_count",getSharedPreferences(this.toString(),MODE_PRIVATE));
        Log.d("_AudioRecorderActivity","recording_count from SP: "+recordingCount);
        AppUtils.saveInt("recording_count",recordingCount+1,getSharedPreferences(this.toString(),MODE_PRIVATE));

        return recordingCount;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (mediaPlayer != null
                && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            this.<ImageButton>findViewById(R.id.play_recorded_audio).setImageResource(R.drawable.custom_recorder_play_btn_drawable);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_recorder);
        playButton = findViewById(R.id.play_recorded_audio);
        recordButton = findViewById(R.id.record_button_recorder);
        denoiseButton = findViewById(R.id.denoise_audio_img_btn_recorder);

        rootLayout = findViewById(R.id.rootLayoutAudioRecorder);
        timer = findViewById(R.id.chronometer_recorder_activity);
        // Free and paid users get different notification channels; both use this activity as the
        // notification's target class.
        if (User.userType.getValue() == User.Type.FREE)
            notification = new ProgressNotifier(this,
                    getString(R.string.notification_channel_progress),
                    true, AudioRecorderActivity.class,
                    R.drawable.notification_icon);
        else
            notification = new ProgressNotifier(this,
                    getString(R.string.notification_channel_progress_paid),
                    true, AudioRecorderActivity.class,
                    R.drawable.notification_icon);
        notification.setTitle("Recording Audio..");
        AppUtils.bindActivity(this,this);
        AppUtils.initScreen(this);
        // If construction fails, mediaRecorder stays null; the record click tries again and shows
        // an error if it fails a second time.
        try{
            mediaRecorder = new MediaRecorder();
        }catch (Exception e){
        }
        recordView = new RecordView(this);
        handler = new Handler();

        // The library view drives the on-screen chronometer while recording.
        recordView.setCounterView((Chronometer) this.findViewById(R.id.chronometer_recorder_activity));

        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("RecordButton", "RECORD BUTTON CLICKED");
                if(mediaRecorder == null){
                    try{
                        mediaRecorder = new MediaRecorder();
                    }catch (Exception e){
                        DialogHelper.showMessage(AudioRecorderActivity.this,
                                "Failed to start audio recorder!");
                        return;
                    }
                }
                // Stopping goes only through recordView; the MediaRecorder itself is stopped and
                // reset in onFinish below.
                if (isRecording) {
                    AudioRecorderActivity.this.findViewById(R.id.loading_image).setVisibility(View.INVISIBLE);
                    recordView.stop();
                } else {
                    // Clears the saved location first, so a start that fails does not leave an
                    // earlier path to be restored.
                    AppUtils.saveString("AUDIO_RECORD_LOC","",AudioRecorderActivity.this);

                    AudioRecorderActivity.this.findViewById(R.id.loading_image).setVisibility(View.VISIBLE);
                    stopPlayback();
                    // Picks a name that does not overwrite an existing .m4a file in the recordings
                    // folder.
                    String title = uniqueFileName("Recording");
                    recordedFilePath = AppPaths.recordingsDir
                            + File.separator + title + ".m4a";

                    if(!(new File(AppPaths.recordingsDir).exists())){
                        AppUtils.createDirectory(new File(AppPaths.recordingsDir));
                    }

                    // MediaRecorder needs this order: audio source, output format, encoder and its
                    // parameters, output file, and only then prepare. Here that gives one channel
                    // of AAC at 44.1 kHz and 192 kbit/s in an MPEG-4 container.
                    mediaRecorder.setAudioSource(MediaRecorder.AudioSource.VOICE_RECOGNITION);
                    mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                    mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                    mediaRecorder.setAudioChannels(1);
                    mediaRecorder.setAudioEncodingBitRate(192000);
                    mediaRecorder.setAudioSamplingRate(44100);
                    mediaRecorder.setOutputFile(recordedFilePath);
                    Log.d("_AudioRecorderActivity", "output_file_path: "
                            + recordedFilePath + "is_exists: " + (new File(recordedFilePath).exists()));
                    try {
                        mediaRecorder.prepare();
                        // The start time is taken just before start, so the notification counts
                        // from when recording begins.
                        recordStartTime = System.currentTimeMillis();
                        mediaRecorder.start();
                        recordView.start((RecordButton) v);
                        // Set before startTimerThread, because the thread's loop exits at once if
                        // the flag is still false.
                        isRecording = true;
                        startTimerThread();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // reset puts the recorder back in its idle state, so the next click can
                        // configure it again.
                        mediaRecorder.reset();

                        recordButton.setImageResource(R.drawable.record_btn_recorder);
                        DialogHelper.showMessage(AudioRecorderActivity.this,
                                "Failed to start audio recorder!");
                    }
                }
            }
        });


        recordView.setCustomSounds(R.raw.record_start, R.raw.record_finished, 0);

        recordView.setOnRecordListener(new OnRecordListener() {

            @Override
            public void onStart() {
                Log.d("RecordView", "onStart");
            }

            @Override
            public void onFinish(long recordTime) {

                String time = formatElapsed(recordTime);
                Log.d("RecordView", "onFinish");

                Log.d("RecordTime", time);
                recordView.playSound(RecordView.FINISH_SOUND);

                // MediaRecorder.stop throws a RuntimeException when no valid audio was captured.
                // It is caught here so that reset and the length check still run.
                try {
                    mediaRecorder.stop();
                }
                catch(RuntimeException exp){
                    exp.printStackTrace();
                }
                // Uses reset rather than release, so the same recorder serves the next recording.
                mediaRecorder.reset();
                isRecording = false;

                // The length comes from the written file, not from recordTime, and is cast to int
                // milliseconds.
                int file_duration_in_millis = (int) AppUtils.getDurationMillis(AudioRecorderActivity.this, Uri.fromFile(new File(recordedFilePath)));
                if(AppUtils.isAudioTooShort(AudioRecorderActivity.this,file_duration_in_millis)){
                    Log.d("_RECORDER", "TRUE");
                    DialogHelper.showMessage(AudioRecorderActivity.this,
                            "Audio must be at least 1 seconds long!");

                    if((new File(recordedFilePath)).exists()){
                        (new File(recordedFilePath)).delete();
                    }

                    timer.setText("00:00");
                    AudioRecorderActivity.this.
                            findViewById(R.id.loading_image).setVisibility(View.INVISIBLE);
                    // Writes the decremented field back as the stored recording_count when the
                    // clip is discarded.
                    AppUtils.saveInt("recording_count",--recordingCount,getSharedPreferences(AudioRecorderActivity.this.toString(),MODE_PRIVATE));

                }else {
                    showToast(getString(R.string.audio_saved_in) + recordedFilePath, Toast.LENGTH_SHORT);

                    // Saved only for a kept clip; onCreate restores it the next time the activity
                    // is created, unless onDestroy has cleared it first.
                    AppUtils.saveString("AUDIO_RECORD_LOC", recordedFilePath, AudioRecorderActivity.this);
                }

            }
        });
        // Resets the record view before anything is recorded.
        recordView.cancel();

        // For free users, a banner is loaded when offline or when AdPolicy allows it; otherwise
        // the ad holder is only made visible.
        if (User.userType.getValue() == User.Type.FREE) {
            if (!NetworkChecker.isConnected(this) || AdPolicy.shouldLoadBanner(this))
                loadAd();
            else
                showAdHolder();
        }
        // Restores the last kept recording when a valid path is stored.
        String recordedFilePath_tmp = AppUtils.readString("AUDIO_RECORD_LOC",this);
        if (FileChecker.isValidFile(recordedFilePath_tmp))
            showRecordedFile(recordedFilePath_tmp);
    }

    /**
     * A running recording is stopped first, and the method returns silently if no file exists yet.
     * The clip is then checked for length and, for free users, against the daily limit. Its path
     * is then returned under "inputAudioPath" with RESULT_OK and the activity finishes.
     */
    public void onDenoiseAudio(View view) {
        if(isRecording){
            recordView.stop();
            if(!(new File(recordedFilePath).exists())){
                return;
            }
        }
        stopPlayback();
        Log.d("_AudioRecorderActivity", "recorded_audio_filepath:" + recordedFilePath);
        if (recordedFilePath != null && (new File(recordedFilePath).exists())) {
            int file_duration_in_millis = (int) AppUtils.getDurationMillis(AudioRecorderActivity.this, Uri.fromFile(new File(recordedFilePath)));
            if(AppUtils.isAudioTooShort(this,file_duration_in_millis)){
                DialogHelper.showMessage(this,
                        "Audio must be at least 1 seconds long!");
            }
            else {

                if (AppUtils.isDailyLimitExceeded(this) && User.userType.getValue() == User.Type.FREE) {
                    DialogHelper.showMessage(this,
                            "You have exceed daily limit.\nPlease watch a video to get 5 min of bonus\n or \nPlease come back tomorrow");
                    postAdLimitDialog();
                    return;
                }
                Intent data = new Intent();
                data.putExtra("inputAudioPath", recordedFilePath);
                setResult(RESULT_OK, data);
                finish();
            }
        } else {
            showToast(getString(R.string.record_audio_first), Toast.LENGTH_SHORT);
        }
    }

    @Override
    protected void onDestroy() {
        Log.d("_AudioRecorderActivity", "onDestroy called");
        super.onDestroy();
        // Releases both media objects and resets the shared static flag, which also ends the timer
        // thread's loop. Clearing the saved location means a new instance starts with no restored
        // recording.
        notification.cancelAll();
        if(mediaRecorder != null){
            mediaRecorder.release();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        isRecording = false;
        AppUtils.saveString("AUDIO_RECORD_LOC","",AudioRecorderActivity.this);
        Runtime.getRuntime().gc();
        System.gc();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        notification.cancelAll();
        Log.d("_AudioRecorderActivity", "onNewIntent called");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Foreground state is kept in static ForegroundTracker fields, set here and set back in
        // onResume.
        ForegroundTracker.isBackground = true;
        ForegroundTracker.isForeground = false;
        Log.d("IS_FORGOUND_AUDIO.R_P", ""+ForegroundTracker.isForeground);

    }

    public void onPlayRecordedAudio(View view) {

        // Playback toggles: a playing player is paused, otherwise a new one is built for the
        // current file. Both are refused while recording.
        if(ensureNotRecording())
            return;

        if (mediaPlayer != null
                && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            this.<ImageButton>findViewById(R.id.play_recorded_audio).setImageResource(R.drawable.custom_recorder_play_btn_drawable);
        } else {
            Log.d("_AudioRecorderActivity", "recorded_audio_filepath:" + recordedFilePath);
            if (recordedFilePath != null && (new File(recordedFilePath).exists())) {
                // A new player is made on each play, and the previous one is released.
                // MediaPlayer.create returns null if the file cannot be opened, and that case is
                // only logged.
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
                mediaPlayer = MediaPlayer.create(this, Uri.fromFile(new File(recordedFilePath)));
                if(mediaPlayer !=null){
                    mediaPlayer.start();
                    this.<ImageButton>findViewById(R.id.play_recorded_audio).setImageResource(R.drawable.play_pressed);
                    // On completion only the icon is reset; the player stays allocated until the
                    // next play or onDestroy.
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            AudioRecorderActivity.this.<ImageButton>findViewById(R.id.play_recorded_audio).setImageResource(R.drawable.custom_recorder_play_btn_drawable);
                        }
                    });
                }else {
                    Log.d("_AudioRecorderActivity", "audioPlayer Is NUll, file_name: "+new File(recordedFilePath).getName());
                }
            } else {
                showToast(getString(R.string.record_audio_first), Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ForegroundTracker.isBackground = false;
        ForegroundTracker.isForeground = true;
        Log.d("IS_FORGOUND_AUDIO.R_R", ""+ForegroundTracker.isForeground);

        // Clears any recording notification when the activity comes to the front.
        notification.cancelAll();
    }

    public void showToast(String message, int duration) {
        Toast.makeText(AudioRecorderActivity.this, message, duration).show();
    }


}

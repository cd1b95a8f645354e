/*
 * Records audio from the microphone, lets the user pause, resume, play back, save or discard the
 * take, and hands a finished take to a denoise screen through the host activity. onCreateView
 * binds the views, builds the recorder from RecorderConfig and fills the file-name box, resolving
 * a unique name on a worker thread when the user is not signed in or storage goes through SAF.
 * Record and save clicks first pass through PermissionUseCase, and onStarted resumes the same
 * action once permission is granted. Saving copies the raw recording to a created destination for
 * signed-in users, and otherwise converts it with FFmpeg into the recordings directory. The
 * recorded and saved locations travel between methods through the "ORIGINAL_RECORDED_LOC_KEY" and
 * "RECORDED_FILE_LOC_KEY" preferences, which navigateToDenoise reads back.
 */
package app.jalleria.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.arthenica.ffmpegkit.usecase.ExecuteBinaryResponseHandler;
import com.devlomi.record_view.RecordButton;
import com.devlomi.record_view.RecordView;
import com.draranor.noice_reducer.R;
import com.draranor.noice_reducer._enum.FFmpegStatus;
import com.draranor.noice_reducer.activities.NavigationActivity;
import com.draranor.noice_reducer.utilities.User;

import app.ui.dialogs.DialogHelper;

import app.player.BaseProcessingActivity;

import disposal.BaseFragment;

import app.media.AppPrefs;
import app.media.AppState;
import app.media.MediaFileUtils;
import app.media.SavedOutput;

import app.audio.AudioRecorder;
import app.audio.FFmpegConverter;
import app.audio.JalleRiaHelper;
import app.audio.ProgressNotifier;
import app.audio.RecorderConfig;

import app.jalleria.AppConstants;
import app.jalleria.AppFileStorage;

import app.analytics.ProcessAnalyticsLogger;

import app.storage.RecordingFiles;

import permission.PermissionUseCase;

import lifecycle.Lifecycle2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

import pl.droidsonroids.gif.GifImageView;

/**
 * The fragment is its own click listener for every button, and it serves as the permission
 * helper's callback through Lifecycle2, whose onStarted and onStopped report a grant or a denial.
 */
public class AudioRecorderFragment extends BaseFragment implements View.OnClickListener, Lifecycle2 {
    /**
     * Base name for the next recording; startRecording and the name resolution in onCreateView can
     * replace it with a resolved unique name, and a null result falls back to "Recording".
     */
    String fileName;
    /**
     * Destination path in the recordings directory for saves that are not signed in or not SAF;
     * navigateToDenoise passes it on as "inputAudioPath".
     */
    public String outputFilePath;
    /**
     * Path the recorder writes raw audio to, built in startRecording from the typed name plus the
     * config extension and also stored under "ORIGINAL_RECORDED_LOC_KEY".
     */
    public String savedFilePath;
    private RecordButton recordButton;
    private ImageButton saveButton, cancelButton, playButton, denoiseButton;
    private TextView saveLabel, cancelLabel, formatLabel;
    private EditText fileNameInput;
    private Chronometer timerView;
    private ConstraintLayout buttonContainer;
    private AudioRecorder audioRecorder;
    private MediaPlayer mediaPlayer;
    private IntentHandler listener;
    private RecordView recordView;
    private RecorderConfig recorderConfig;
    private ProgressNotifier recordNotification;
    public AppFileStorage fileStorage = new AppFileStorage();
    private PermissionUseCase permissionHelper;
    /**
     * Uri of the document created by a signed-in SAF save; saveAudio also stores it as the copy
     * destination.
     */
    public Uri recordedUri;
    FFmpegConverter ffmpegHelper = new FFmpegConverter(((Activity) getContext()), getContext());
    /**
     * Posts worker-thread results back to the main thread; it is created in onCreate, so it
     * already exists when the threads started from onCreateView post to it.
     */
    public Handler mainHandler;
    /**
     * Result of the last FFmpeg run, written by runFfmpegConversion.
     */
    Boolean conversionSucceeded = false;
    private GifImageView loadingImage;
    /**
     * True from a successful beginRecording until resetRecorderState, and it stays true while
     * paused; the duration thread polls it to decide when to stop.
     */
    private boolean recording;
    ProgressDialog progressDialog;


    /**
     * Builds the fragment with no arguments; all its state is set up later by the lifecycle
     * callbacks.
     */
    public static AudioRecorderFragment newInstance() {
        AudioRecorderFragment fragment = new AudioRecorderFragment();
        return fragment;
    }


    /**
     * Copies the file on a new thread in 1024-byte chunks, then posts the callback to the
     * context's main looper: (true, null) after the last chunk, or (false, exception) if opening,
     * reading or writing throws anything.
     */
    public static void copyFile(Context context,File inputFile, Uri destUri, @NonNull final MediaFileUtils.CompletionCallback callback) {
        final Handler handler = new Handler(context.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (
                        FileInputStream inputStream = new FileInputStream(inputFile);
                        OutputStream outputStream = context.getContentResolver().openOutputStream(destUri)
                ) {
                    byte[] buffer = new byte[1024];
                    int length;
                    // read returns -1 at end of file, so the loop stops there; a zero-length file
                    // writes nothing and still reports success.
                    while ((length = inputStream.read(buffer)) > 0) {
                        outputStream.write(buffer, 0, length);
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onComplete(true, null);
                        }
                    });
                } catch (Exception e) {
                    final Exception exception = e;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onComplete(false, exception);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * A new helper is built on every record or save click, and the name passed in is what
     * onStarted later switches on to choose the action to continue.
     */
    private void initPermissionHelper(String permissionHelperName) {
        permissionHelper = new PermissionUseCase(requireActivity(), permissionHelperName, "AudioRecorderFragment");
        permissionHelper.setCallback(this);
    }

    @Override
    public void onStarted() {
        // Runs after the permission is granted and repeats the click that asked for it: a record
        // request toggles recording and a save request saves; any other name does nothing.
        switch (permissionHelper.getPermissionHelper().permissionName) {
            case "NEED_RECORD_AUDIO_PERMISSION": {
                View view = findViewById(R.id.ib_record);
                toggleRecording(view);
                break;
            }
            case "NEED_AUDIO_PERMISSION": {
                saveAudio();
                break;
            }
        }
    }

    @Override
    public void onStopped() {
        // Shown when the permission is refused; the pending record or save action is dropped.
        JalleRiaHelper.showToast(requireActivity().getBaseContext(), getString(R.string.permission_denied), Toast.LENGTH_SHORT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One dialog is created here and reused by startRecording and saveAudio while they resolve
        // names or write files.
        progressDialog=BaseProcessingActivity.createProgressDialog(getContext(),"Please Wait");
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         inflateRootView(R.layout.fragment_audio_recorder, inflater, container);
        // Inflate the layout for this fragment

        bindViews();
        // bindViews must run first, because initRecorder hands timerView to the RecordView as its
        // counter.
        initRecorder();

        fileName="Recording";
        ProgressBar progressBar= (ProgressBar) findViewById(R.id.progressBar);
        RecordButton recordButton= (RecordButton) findViewById(R.id.ib_record);
        // The spinner shows and the record button hides until the name box holds a name, so
        // recording cannot start before that.
        progressBar.setVisibility(View.VISIBLE);
        recordButton.setVisibility(View.GONE);
        // A signed-in user without SAF storage gets "Recording" at once; every other case resolves
        // a name on a worker thread, and those lookups touch storage.
        if(AppPrefs.INSTANCE.isSignedIn()&&!MediaFileUtils.isSafStorage(requireContext())){
            fileNameInput.setText(fileName);
            progressBar.setVisibility(View.GONE);
            recordButton.setVisibility(View.VISIBLE);
        }else {
            new Thread(new Runnable() {
                @Override
                public void run() {


                    // Re-evaluates on the worker thread the same condition that chose this branch.
                    if(!AppPrefs.INSTANCE.isSignedIn()||MediaFileUtils.isSafStorage(requireContext())) {

                        // Signed-in users get a name checked by JalleRiaHelper under the
                        // "Recorder" folder. Everyone else gets a FileUtils unique name.
                        String fName = AppPrefs.INSTANCE.isSignedIn() ?
                                JalleRiaHelper.getAvailableFileName(getContext(), fileName, recorderConfig.getExtension(), true, "Recorder") : MediaFileUtils.uniqueFileName(fileName, recorderConfig.getExtension(), true, true);

                        fileName = fName;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A null from the name lookup falls back to the default, so the
                                // box is never left empty.
                                if (fileName == null) {
                                    fileName = "Recording";
                                }
                                fileNameInput.setText(fileName);
                                progressBar.setVisibility(View.GONE);
                                recordButton.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
            }).start();
        }
        // Shows the extension as a suffix after the name box, so an extension of mp3 appears as
        // ".mp3".
        setFormatLabel(recorderConfig.getExtension());

        // The notification object exists before any recording starts, so the duration thread can
        // update it right away.
        initNotification();
        return getView();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Lets the permission helper re-check a permission after the user returns from the
        // settings screen.
        super.onActivityResult(requestCode, resultCode, data);
        if (permissionHelper != null) {
            permissionHelper.onSettingsResult(getContext(), requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards the system grant results; the helper then calls onStarted or onStopped.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requireActivity(), requestCode, grantResults);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        attachHost(context);
        // The host activity must implement IntentHandler, otherwise attaching throws
        // ClassCastException.
        listener = (IntentHandler) context;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_record: {

                // With the permission already held, recording toggles at once; otherwise the
                // request is made and onStarted finishes the toggle after a grant.
                initPermissionHelper("NEED_RECORD_AUDIO_PERMISSION");
                if (permissionHelper.getPermissionHelper().hasPermission(requireContext()))
                    toggleRecording(view);
                else
                    permissionHelper.requestPermission(requireActivity());
                break;
            }
            case R.id.ib_save: {
                // Saving needs a separate permission name, which routes a later grant to
                // saveAudio.
                initPermissionHelper("NEED_AUDIO_PERMISSION");
                if (permissionHelper.getPermissionHelper().hasPermission(requireContext()))
                    saveAudio();
                else
                    permissionHelper.requestPermission(requireActivity());
                break;
            }
            case R.id.ib_cancel: {
                discardRecording();
                break;
            }
            case R.id.ib_play: {
                onPlayClicked();
                break;
            }
            case R.id.ib_denoise: {
                onDenoiseClicked();
                break;
            }

        }
    }

    public boolean isRecording() {

        return recording;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the playback player, if one was ever created.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        try {
            // Only an unfinished, active recording is affected; an idle fragment returns here and
            // keeps its files.
            if (audioRecorder == null || !isRecording()) {
                return;
            }
            // A recording still running when the fragment is destroyed is stopped and its raw file
            // deleted, since it was never saved.
            audioRecorder.stop();
            RecordingFiles.deleteFile(audioRecorder.getOutputPath());
        } catch (IOException e) {
            e.printStackTrace();
        }
        cancelNotification();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the recorder settings each time the screen returns, in case they changed
        // elsewhere; prepareRecorder skips this while the recorder is active.
        prepareRecorder();
        cancelNotification();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback stops when the screen leaves the foreground.
        stopMediaPlayback();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    private void initRecorder() {
        // The RecordView is built in code rather than taken from the layout; it drives the
        // chronometer timer and the start and finish sounds.
        recorderConfig = new RecorderConfig(getContext());
        audioRecorder = new AudioRecorder(recorderConfig);
        recordView = new RecordView(getContext());
        recordView.setCounterView(timerView);
        recordView.setCustomSounds(R.raw.record_start, R.raw.record_finished, 0);

    }

    // Reloads the recorder settings while the recorder is idle
    private void prepareRecorder() {
        // Swapping the config in the middle of a take is avoided by changing it only while the
        // recorder is idle.
        if (audioRecorder != null && !audioRecorder.isActive()) {
            recorderConfig = new RecorderConfig(getContext());
            setFormatLabel(recorderConfig.getExtension());
            audioRecorder.setConfig(recorderConfig);
        }
    }

    private void initNotification() {
        // The notification channel depends on the account type: free users get one channel and
        // every other type gets the paid channel.
        if (User.userType.getValue() == User.Type.FREE)
            recordNotification = new ProgressNotifier(getContext(), getString(R.string.notification_channel_progress), true, NavigationActivity.class, R.drawable.ic_inverse_push_notification);
        else
            recordNotification = new ProgressNotifier(getContext(), getString(R.string.notification_channel_progress_paid), true, NavigationActivity.class, R.drawable.ic_inverse_push_notification);

        recordNotification.setTitle("Recording Audio..");
    }

    private void bindViews() {
        recordButton = (RecordButton) findViewById(R.id.ib_record);
        saveButton = (ImageButton) findViewById(R.id.ib_save);
        cancelButton = (ImageButton) findViewById(R.id.ib_cancel);
        playButton = (ImageButton) findViewById(R.id.ib_play);
        denoiseButton = (ImageButton) findViewById(R.id.ib_denoise);
        saveLabel = (TextView) findViewById(R.id.tv_save);
        cancelLabel = (TextView) findViewById(R.id.tv_cancel);
        formatLabel = (TextView) findViewById(R.id.tv_format);
        fileNameInput = (EditText) findViewById(R.id.et_filename);
        timerView = (Chronometer) findViewById(R.id.chronometer);
        buttonContainer = (ConstraintLayout) findViewById(R.id.recordButtonContainer);
        loadingImage = (GifImageView) findViewById(R.id.loading_image);
        recordButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        denoiseButton.setOnClickListener(this);
        // Both button groups start hidden; beginRecording and saveAudio reveal them later.
        setRecordControlsVisibility(View.GONE);
        setPlaybackControlsVisibility(View.GONE);
    }

    private void setInputEnabled(boolean enabled) {
        fileNameInput.setEnabled(enabled);
    }

    private void setRecordIcon(boolean recording) {
        // While recording the button shows a pause image, otherwise the record icon.
        int animationId = recording ? R.drawable.img_pause : R.drawable.ic_record_icon;

        recordButton.setImageResource(animationId);
    }

    /**
     * Toggles play and denoise, which only make sense once a take is finished and saved.
     */
    private void setRecordControlsVisibility(int visibility) {
        playButton.setVisibility(visibility);
        denoiseButton.setVisibility(visibility);
    }

    /**
     * Toggles save and cancel with their labels, which appear only while a take is in progress.
     */
    private void setPlaybackControlsVisibility(int visibility) {
        saveButton.setVisibility(visibility);
        saveLabel.setVisibility(visibility);
        cancelButton.setVisibility(visibility);
        cancelLabel.setVisibility(visibility);
    }

    private void toggleRecording(View view) {
        // The first press starts a new take; later presses while recording switch between pause
        // and resume.
        if (!recording)
        {
            beginRecording(view);
        }
        else
        {
            pauseResumeRecording();
        }
    }

    private void beginRecording(View view) {
        // The recorder and UI start only inside onSuccess, after startRecording has resolved a
        // name and set the output path on the main thread.
        startRecording(new ResultCallback() {
            @Override
            public void onSuccess() {
                // Marks a recording as in progress through JalleRiaHelper; saveAudio and
                // discardRecording clear the mark.
                JalleRiaHelper.setAudioRecordOnProgress(requireContext(), true);
                ProcessAnalyticsLogger.INSTANCE.logStarted(requireContext(), "AUDIO_RECORD");
                // The flag is set before startDurationThread, because the duration loop exits as
                // soon as it reads false.
                recording = true;
                stopMediaPlayback();
                loadingImage.setVisibility(View.VISIBLE);
                buttonContainer.setVisibility(View.GONE);
                audioRecorder.start();

                setRecordIcon(recording);
                setPlaybackControlsVisibility(View.VISIBLE);
                setRecordControlsVisibility(View.GONE);
                recordView.start((RecordButton) view);

                startDurationThread();

                setInputEnabled(false);

                // Removes the raw file at AppState.recordingPath, which stopRecording set to the
                // previous take's unconverted recording.
                File f = new File(AppState.recordingPath);
                if (f.exists())
                    f.delete();
            }

            @Override
            public void onFailure() {
                // Also reached when the typed name fails validation in startRecording.
                showToast("Please Provide Storage Permission");
            }
        });
    }

    private void onDenoiseClicked() {
        navigateToDenoise();
    }


    private void onPlayClicked() {
        startPlayback();
    }

    private void startDurationThread() {
        // Each start or resume gets a new thread, because the loop ends on every pause or stop.
        new Thread(this::updateDurationNotification).start();
    }

    private void updateDurationNotification() {
        // Every 500 ms the notification shows the elapsed time, taken as now minus the counter's
        // base time: a base of 10000 and a current clock of 75500 give 65500 ms; after a pause or
        // stop the loop ends and clears all notifications.
        while (recording && !audioRecorder.isPaused()) {
            long elapsedMillis = SystemClock.elapsedRealtime() - recordView.getCounterTime();

            String duration = "DURATION: " + JalleRiaHelper.formatDuration(elapsedMillis);
            recordNotification.updateNotification(duration, true);

            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        recordNotification.cancelAll();
    }

    private void cancelNotification() {
        // Guards the case where initNotification has not yet created the notifier.
        if (recordNotification != null)
            recordNotification.cancelAll();
    }



    private void startPlayback() {
        // Pressing while playing pauses; any other press releases the old player and builds a new
        // one, so a paused take plays again from the start.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playButton.setImageResource(R.drawable.custom_recorder_play_btn_drawable);
        } else {
            String outputPath = audioRecorder.getOutputPath();
            if (outputPath != null && new File(outputPath).exists()) {
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
                // The file is opened through the FileProvider authority from resources, as a
                // content Uri rather than a raw path.
                mediaPlayer = MediaPlayer.create(getContext(), FileProvider.getUriForFile(getContext(), getString(R.string.file_provider_authority), new File(outputPath)));
                // MediaPlayer.create returns null when the file cannot be prepared, which happens
                // here.
                if (mediaPlayer == null) {
                    DialogHelper.showMessage(getContext(), getString(R.string.error_playing_rec_audio));
                } else {

                    mediaPlayer.start();
                    playButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.play_pressed));
                    // When playback reaches the end, the play icon is restored.
                    mediaPlayer.setOnCompletionListener(player -> resetPlayButton(player));
                }
            } else {
                DialogHelper.showMessage(getContext(), getString(R.string.record_audio_first));
            }
        }
    }

    private void resetPlayButton(MediaPlayer player) {
        playButton.setImageResource(R.drawable.custom_recorder_play_btn_drawable);
    }

    private void stopMediaPlayback() {
        // Only a playing player is stopped; the stopped instance is released the next time play is
        // pressed.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            playButton.setImageResource(R.drawable.custom_recorder_play_btn_drawable);
        }
    }

    private void startRecording(ResultCallback callback) {
        // On legacy storage this only opens the document-tree picker; neither callback runs, so
        // recording does not start.
        if(MediaFileUtils.isLegacyStorage(requireContext())){
            DialogHelper.openDocumentTree(getActivity(),getContext());
        } else {
            String currentFilename;
            String prevFileName = JalleRiaHelper.getStringPref(AppConstants.recordedFileNameKey, getContext());
            // When the box still holds the last name this method stored, users who are not signed
            // in or who use SAF restart the lookup from "Recording", so the next unique name is
            // derived from the default.
            if (getFileNameText().equals(prevFileName)) {
                currentFilename = getFileNameText();
                 fileName=currentFilename;
                 if(!AppPrefs.INSTANCE.isSignedIn()||MediaFileUtils.isSafStorage(requireContext())){
                     fileName="Recording";
                 }

            } else {
                currentFilename = getFileNameText();
                fileName = currentFilename;
            }

            // Any result other than "file_name_valid" is a message that is shown to the user as it
            // stands, and the failure callback runs.
            String prevFNameValidityStatus = RecordingFiles.validateFileName(fileName);
            if (!prevFNameValidityStatus.equals("file_name_valid")) {
                DialogHelper.showMessage(getContext(), prevFNameValidityStatus);
                if (callback != null) {
                    callback.onFailure();
                }

                return;
            }
            // With a null callback, nothing runs after validation.
            if (callback != null) {

                // The dialog blocks input while the worker waits 500 ms and then resolves a free
                // name off the main thread.
                progressDialog.show();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        String fName;
                        // SAF storage checks the name against the "Recorder" folder, and the
                        // result is stored as the last recorded name.
                        if (MediaFileUtils.isSafStorage(requireContext())) {
                            fName = JalleRiaHelper.getAvailableFileName(getContext(), fileName, recorderConfig.getExtension(), true, "Recorder");
                            JalleRiaHelper.putStringPref(AppConstants.recordedFileNameKey, fName, getContext());
                        } else {
                            String storedFileName = JalleRiaHelper.getStringPref(AppConstants.recordedFileNameKey, getContext());
                            // With no stored name, the typed text is the base. With a stored
                            // "Recording_2" and typed "Recording", the base is "Recording".
                            String baseName = storedFileName != null && storedFileName.contains(getFileNameText()) ? "Recording" : getFileNameText();
                            // This re-check sits in the branch where the same test just returned
                            // false, so the expected path is uniqueFileName on baseName.
                            if (MediaFileUtils.isSafStorage(requireContext())) {
                                fName = JalleRiaHelper.getAvailableFileName(getContext(), fileName, recorderConfig.getExtension(), true, "Recorder");
                            } else {
                                fName = MediaFileUtils.uniqueFileName(baseName, recorderConfig.getExtension(), true, true);
                            }
                            JalleRiaHelper.putStringPref(AppConstants.recordedFileNameKey, fName, getContext());
                        }
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The resolved name is shown first, so savedFilePath, which is
                                // built from the box text, uses that name plus the extension.
                                fileNameInput.setText(fName);
                                progressDialog.dismiss();
                                savedFilePath=fileStorage.recordedAudioPath(getContext(), getFileNameText()+"."+recorderConfig.getExtension());
                                // The raw recording path is kept under "ORIGINAL_RECORDED_LOC_KEY"
                                // for navigateToDenoise and stopRecording to read later.
                                JalleRiaHelper.putStringPref("ORIGINAL_RECORDED_LOC_KEY", savedFilePath, getContext());
                                audioRecorder.setOutputPath(savedFilePath);
                                // onSuccess runs on the main thread, after the output path is set,
                                // so audioRecorder.start writes to the new file.
                                callback.onSuccess();
                            }
                        });



                    }
                }).start();

            }
        }

    }

    private void pauseResumeRecording() {
        // Pausing shows the button container and hides the loading animation; resuming reverses
        // both and starts a new duration thread, because the old loop exited when the pause began.
        if (!audioRecorder.isPaused()) {
            audioRecorder.pause();
            recordView.pause();
            loadingImage.setVisibility(View.INVISIBLE);
            buttonContainer.setVisibility(View.VISIBLE);
        } else {
            audioRecorder.resume();
            loadingImage.setVisibility(View.VISIBLE);
            buttonContainer.setVisibility(View.INVISIBLE);
            recordView.resume();
            startDurationThread();
        }
        // The icon follows the recorder's state after the toggle: pause while running, record
        // while paused.
        setRecordIcon(!audioRecorder.isPaused());
    }

    private void saveAudio() {

     // Signed-in users get a destination created and the raw file copied to it; everyone else goes
     // through FFmpeg conversion in stopRecording.
     if(AppPrefs.INSTANCE.isSignedIn()) {
         // The name is read before resetRecorderState re-enables the box, and the same value is
         // written back after saving.
         String filename = getFileNameText();
         // The recorder stops before any copy is made, so the raw file is complete.
         resetRecorderState();

         progressDialog.show();
         new Thread(new Runnable() {
             @Override
             public void run() {
                 boolean savedOk = true;
                 try {
                     // With SAF, createOutputFile returns the created document; its Uri becomes
                     // the copy destination under "RECORDED_FILE_LOC_KEY", and its name is stored
                     // under AppState.savedFileKey.
                     if(MediaFileUtils.isSafStorage(requireContext())) {
                         SavedOutput savedOutput = JalleRiaHelper.createOutputFile(getContext(), filename, recorderConfig.getExtension(), true, "Recorder");
                         recordedUri = savedOutput.uri;
                         JalleRiaHelper.putStringPref(AppState.savedFileKey, savedOutput.fileName, getContext());
                         JalleRiaHelper.putStringPref("RECORDED_FILE_LOC_KEY", recordedUri.toString(), getContext());
                     }else {
                         // Without SAF, the destination is a file Uri in the recordings directory,
                         // for example ".../Recordings/Take1.mp3".
                         String fName = MediaFileUtils.uniqueFileName(filename, recorderConfig.getExtension(), true, true);
                         outputFilePath = recordingOutputPath(fName);
                         JalleRiaHelper.putStringPref("RECORDED_FILE_LOC_KEY", Uri.fromFile(new File(outputFilePath)).toString(), getContext());
                     }
                     JalleRiaHelper.setAudioRecordOnProgress(requireContext(), false);
                     ProcessAnalyticsLogger.INSTANCE.logSucceeded(requireContext(), "AUDIO_RECORD");
                 } catch (Exception e) {
                     JalleRiaHelper.setAudioRecordOnProgress(requireContext(), false);
                     ProcessAnalyticsLogger.INSTANCE.logFailed(requireContext(), "AUDIO_RECORD");
                     e.printStackTrace();
                     // Any exception counts as a failed save; the in-progress mark is cleared on
                     // both paths.
                     savedOk = false;
                 }
                 final boolean saved = savedOk;

                 mainHandler.post(new Runnable() {
                     @Override
                     public void run() {
                         // Play and denoise appear even when the save failed.
                         setRecordControlsVisibility(View.VISIBLE);
                         if (saved) {
                             // finalizeRecording only starts the background copy, so the dismiss
                             // below closes the dialog before the copy ends; the copy's callback
                             // then shows the toast.
                             finalizeRecording(true);
                         } else {
                             showToast("File Couldn't save successfully");
                         }
                         fileNameInput.setText(filename);
                         progressDialog.dismiss();
                         prepareRecorder();
                     }
                 });

             }
         }).start();
     }else {
         // A legacy-storage user without sign-in only gets the folder picker; the recorder is not
         // stopped here.
         if(MediaFileUtils.isLegacyStorage(requireContext())){
             DialogHelper.openDocumentTree(getActivity(),getContext());
         }else {
             resetRecorderState();
             setRecordControlsVisibility(View.VISIBLE);
             // The conversion result is reported inside stopRecording; prepareRecorder then
             // reloads the settings for the next take.
             stopRecording(true);

             prepareRecorder();
         }
     }

    }

    /**
     * recording is cleared first, so the duration loop ends; stop errors are only printed, so the
     * UI still resets.
     */
    private void resetRecorderState() {
        try {
            recording = false;
            audioRecorder.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadingImage.setVisibility(View.INVISIBLE);
        buttonContainer.setVisibility(View.VISIBLE);
        setRecordIcon(recording);
        setPlaybackControlsVisibility(View.GONE);
        recordView.stop();
        setInputEnabled(true);
    }

    private void finalizeRecording(boolean saveChanges) {
        // The pair of saveChanges and whether the recorder's output file exists selects exactly
        // one of four outcomes.
        File outputFile = new File(audioRecorder.getOutputPath());
        boolean fileExists = outputFile.exists();
        String destination = JalleRiaHelper.getStringPref("RECORDED_FILE_LOC_KEY",getContext());

        if (saveChanges && fileExists) {
            try{
                // The destination comes from "RECORDED_FILE_LOC_KEY": a content Uri for SAF saves
                // and a file Uri otherwise.
                copyFile(getContext(),new File(audioRecorder.getOutputPath()), Uri.parse(destination), new MediaFileUtils.CompletionCallback() {
                    @Override
                    public void onComplete(boolean isSuccess, Throwable error) {
                        if (isSuccess) {
                            showToast("File Saved Successfully");
                        } else {
                            showToast("File Couldn't save successfully");
                        }
                        progressDialog.dismiss();
                    }
                });
            }catch (Exception e){
                showToast("File Couldn't save successfully");
            }
        } else if (saveChanges && !fileExists) {
            // A save was asked for, but the recorder left no file to copy.
            DialogHelper.showMessage(getContext(), "Saving failed. Try recording again.");
        } else if (!saveChanges && !fileExists) {
            // A discard that has already deleted the file ends here, with the cancelled toast.
            showToast(getString(R.string.recording_cancelled));
        } else if (!saveChanges && fileExists) {
            // A discard where the file still exists means the earlier delete did not remove it.
            DialogHelper.showMessage(getContext(), "Failed to delete temporary recorded file. Try deleting the file from default file browser.");
        }
    }

    public void discardRecording() {
        // The order matters: the recorder stops, the output is deleted and the view is cancelled,
        // and only then does finalizeRecording(false) report based on whether the file is gone.
        JalleRiaHelper.setAudioRecordOnProgress(requireContext(), false);
        ProcessAnalyticsLogger.INSTANCE.logCanceled(requireContext(), "AUDIO_RECORD");
        resetRecorderState();
        RecordingFiles.deleteFile(audioRecorder.getOutputPath());
        recordView.cancel();
        finalizeRecording(false);
    }

    /**
     * "<recordings dir>/<name>.<extension>". The recordings directory is created if missing,
     * before anything writes into it.
     */
    private String recordingOutputPath(String name) {
        File documentDirectory = new File(AppState.recordingsDirectory);
        if (!documentDirectory.exists())
            documentDirectory.mkdirs();
        // For example, the directory "/data/Recordings", the name "Take1" and the extension "mp3"
        // give "/data/Recordings/Take1.mp3".
        return documentDirectory + File.separator + name + "." + recorderConfig.getExtension();
    }

    private void stopRecording(boolean saveChanges) {
        File recordingFile = new File(audioRecorder.getOutputPath());
        boolean fileExists = recordingFile.exists();
        String recordingFilePath = audioRecorder.getOutputPath();
        String recordedFileName = getFileNameText();
        // The destination uses the typed name as it stands, with no uniqueness check at this
        // point.
        outputFilePath = recordingOutputPath(recordedFileName);
        JalleRiaHelper.putStringPref("ORIGINAL_RECORDED_LOC_KEY", recordingFilePath, fallbackContext);
        JalleRiaHelper.putStringPref("RECORDED_FILE_LOC_KEY", outputFilePath, fallbackContext);
        // Remembered so the next beginRecording can delete this raw file.
        AppState.recordingPath = recordingFilePath;
        if (fileExists) {
            try {
                // A false conversion result is turned into an exception, so the catch block logs
                // the failure, deletes the raw file and shows the toast.
                if (!convertToFormat(recordingFilePath, outputFilePath, recorderConfig.getExtension()))
                    throw new IOException("Conversion failed");
                RecordingFiles.cleanUp(getContext());
                // The new file is handed to the media scanner two seconds later, on the main
                // thread.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MediaFileUtils.scanMediaFile(requireContext(), outputFilePath);
                    }
                }, 2000);
                ProcessAnalyticsLogger.INSTANCE.logSucceeded(requireContext(), "AUDIO_RECORD");
            } catch (Exception e) {
                ProcessAnalyticsLogger.INSTANCE.logFailed(requireContext(), "AUDIO_RECORD");
                recordingFile.delete();
                showToast("File couldn't save successfully");
            }
        } else if (saveChanges && !fileExists) {
            ProcessAnalyticsLogger.INSTANCE.logFailed(requireContext(), "AUDIO_RECORD");
            DialogHelper.showMessage(getContext(), "Saving failed. Try recording again.");
        }
    }

    private Boolean convertToFormat(String inputPath, String outputPath, String format) {
        // The configured extension is passed as both the input and the output format; an empty
        // command counts as a failure.
        String[] command = ffmpegHelper.buildConvertCommand(format, format, inputPath, outputPath);
        if (command.length != 0) {
            return runFfmpegConversion(command, inputPath);
        }
        return false;
    }

    private boolean runFfmpegConversion(String[] command, String inputPath) {
        ffmpegHelper.setResponseHandler(new ExecuteBinaryResponseHandler());
        boolean succeeded;
        // Success needs the returned status to equal CONVERSION_OK's value and the helper to
        // report that it is no longer running.
        if (ffmpegHelper.executeCommand(command) == FFmpegStatus.CONVERSION_OK.getValue() && !ffmpegHelper.isRunning()) {
            succeeded = true;
        } else {
            succeeded = false;
        }
        conversionSucceeded = succeeded;
        return succeeded;
    }

    /**
     * Returns -1 when no player can be created for the file; if getDuration throws, it waits 100
     * ms and asks once more, and an error on that second call propagates. The player is released
     * in finally after the return value has been read.
     */
    public static int getAudioDuration(Context context,@NonNull File audioFile) {
        MediaPlayer mediaPlayer = MediaPlayer.create(context, Uri.fromFile(audioFile));

        if (mediaPlayer == null)
            return -1;

        try {
            return mediaPlayer.getDuration();
        } catch (Exception e) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            e.printStackTrace();
            return mediaPlayer.getDuration();
        } finally {
            mediaPlayer.release();
        }
    }

    private String getFileNameText() {
        // Leading and trailing spaces are dropped, so "  Take1 " becomes "Take1".
        String enteredFileName = fileNameInput.getText().toString().trim();
       return  enteredFileName;
    }

    private void setFormatLabel(String extension) {
        formatLabel.setText("."+extension);
    }

    public void navigateToDenoise() {
        // Playback is stopped before the take is checked and handed off.
        stopMediaPlayback();

        // SAF reads the recorder's output path; otherwise the raw path stored under
        // "ORIGINAL_RECORDED_LOC_KEY" is used.
        String recordedAudioLocation=audioRecorder.getOutputPath();
         if(!MediaFileUtils.isSafStorage(requireContext())){
              recordedAudioLocation=JalleRiaHelper.getStringPref("ORIGINAL_RECORDED_LOC_KEY",getContext());

         }
        // Takes the characters of recordedAudioLocation after the position of the last '/' found
        // in the recorder's output path; when both are "/a/b/Take1.mp3", the name is "Take1.mp3".
        String fileName = recordedAudioLocation.substring(audioRecorder.getOutputPath().lastIndexOf('/') + 1);
        if(MediaFileUtils.isSafStorage(requireContext())){
            // With SAF, a true result from isFileWithinLimit rejects the take as too short.
            if(JalleRiaHelper.isFileWithinLimit(getContext(), new File(recordedAudioLocation))) {

                DialogHelper.showMessage(getContext(), "Audio must be at least 1 seconds long!");
                return;
            }
        }
        else if(JalleRiaHelper.getMediaDuration(getContext(), new File(recordedAudioLocation))<1000){
            DialogHelper.showMessage(getContext(), "Audio must be at least 1 seconds long!");
            return;
        }

        if (MediaFileUtils.isSafStorage(requireContext())) {
            Intent intent = new Intent();
            // With SAF, the denoise screen gets the created document's Uri string, while the
            // duration is measured on the raw file.
            intent.putExtra("inputAudioPath", JalleRiaHelper.getStringPref("RECORDED_FILE_LOC_KEY", getContext()));
            intent.putExtra("inputFileName", fileName);
            intent.putExtra("duration", getAudioDuration(getContext(), new File(recordedAudioLocation)));
            listener.handleIntent(intent);
        } else {
            Intent intent = new Intent();
            // Outside SAF, the converted file is handed on; the duration is read from the raw file
            // before that raw file is deleted below.
            intent.putExtra("inputAudioPath", outputFilePath);
            intent.putExtra("inputFileName", fileName);
            intent.putExtra("duration", getAudioDuration(getContext(), new File(recordedAudioLocation)));
            if(new File(JalleRiaHelper.getStringPref("ORIGINAL_RECORDED_LOC_KEY", fallbackContext)).exists())
            {
                new File(JalleRiaHelper.getStringPref("ORIGINAL_RECORDED_LOC_KEY", fallbackContext)).delete();//delete original recording
            }
            listener.handleIntent(intent);
        }
        // Logged only after the intent reaches the host, so takes rejected as too short are not
        // counted.
        ProcessAnalyticsLogger.INSTANCE.logStarted(requireContext(),"DENOISE_AUDIO");
    }
}

/*
 * Runs the audio cut and trim screen: the picked file is copied into the cache, probed and drawn
 * as a waveform, and then edited through button taps that set editState before any work starts.
 * Trimming removes the selection by exporting the audio before and after it as up to two parts and
 * merging them into a new temporary working file. Each merge pushes the previous working file onto
 * historyStack, so one undo step can restore it. Cutting and saving both go through a rename
 * dialog whose confirmation is dispatched on editState, and processor completions arrive in
 * onProcessSuccess, which also switches on editState to pick the next step. Ads are scheduled only
 * when the subscription check marks the user as free.
 */
package com.draranor.audio_video_manager.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.arthenica.ffmpegkit.usecase.ExecuteBinaryResponseHandler;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.draranor.adhelper.util.AdType;
import com.draranor.noice_reducer.R;
import com.draranor.audio_video_manager._enum.ProcessingState;
import com.draranor.noice_reducer.utilities.User;
import com.draranor.audio_video_manager.module.AudioCutterModule;
import com.draranor.audio_video_manager.newAdController.AdLoader;
import com.draranor.audio_video_manager.newAdController.InterstitialAdManager;
import com.draranor.audio_video_manager.processorFactory.FileMerger;
import com.draranor.audio_video_manager.processorFactory.MultiThreadedProcessor;
import com.draranor.audio_video_manager.processorFactory.ProcessingStatus;
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory;

import app.analytics.ProcessAnalyticsLogger;
import app.media.AppPrefs;
import app.media.AppState;
import app.media.AppUtils;
import app.ui.dialogs.DialogHelper.DialogCallback;
import app.media.MediaFileUtils;
import app.media.ffmpeg.MediaProbe;
import app.media.ffmpeg.MediaTask;
import app.player.BaseProcessingActivity;
import app.processing.MediaJob;

import adlisteners.AdLanviTecListener;

import androidx.documentfile.provider.DocumentFile;

import app.storage.MediaPathResolver;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;
import java.util.Stack;

import org.draranor.cross_promo.helpers.LanviTecType;

/**
 * Receives processor callbacks as a ProcessingListener and through base-class hooks; most of them
 * branch on editState, so each entry point must set editState before it starts a processor.
 */
public class AudioCutterActivity extends AudioCutterModule
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, MultiThreadedProcessor.ProcessingListener {
    public String fileName, outputPath;
    /**
     * True only between a finished merge and the next undo or reset; undoLastEdit acts only while
     * it is set, and resetUndoButtonLater clears it after 100 ms.
     */
    private boolean undoPending;
    /**
     * Mirrors the mode switch; trimSelection uses it, not the tapped button, to choose between
     * removing the selection and cutting it out to a new file.
     */
    private boolean trimMode;
    /**
     * Cleared at the start of each cut; onProcessReset shows the failure message only while it is
     * true.
     */
    private boolean pendingError;
    private LinearLayout adContainer;
    /**
     * Working files that undo can return to; resetHistory reseeds it with only the current file,
     * so a size above one means a merge happened since the last reset, which saveSelection
     * requires.
     */
    private Stack<String> historyStack;

    ProgressDialog progressDialog;

    private ImageButton cutButton;
    private ImageButton saveButton;
    private ImageButton trimButton;
    private ImageButton undoButton;
    /**
     * Names the step the current job belongs to; startProgress, setProgressValue, onNameConfirmed
     * and onProcessSuccess switch on it, and a switch on a null enum throws, so it has to be set
     * first.
     */
    private ProcessingState.State editState;
    /**
     * The running processor; it is replaced by a FileMerger once every part is trimmed, and
     * resetUi cancels whichever one it holds.
     */
    private MediaTask processor;
    private Switch modeSwitch;
    private Toolbar toolbar;
    ProcessorsFactory processorsFactory;
    /**
     * Cache paths of the parts being trimmed, in playback order, so merging them yields the audio
     * with the selection removed.
     */
    private ArrayList<String> partFiles;
    AdLoader adLoader;
    /**
     * Together with mergeCount it forms the temporary merge file name, such as output_0 and then
     * output_1.
     */
    private String outputBaseName = "output";
    /**
     * Destination of the current save, read again inside the completion callback.
     */
    private String savedPath;
    private MediaProbe infoTask;
    /**
     * Parts finished in the current trim; compared with partFiles.size() to know when to merge.
     */
    private int partsDone;


    /**
     * Progress already earned, 33 per finished part; setProgressValue adds the current step's
     * share on top.
     */
    private int progressBase;
    /**
     * Highest progress reported in this trim, so the bar never moves back when a new step starts
     * at zero.
     */
    private int maxProgress;
    /**
     * Counts finished merges; it is part of the temp file name, so each merge writes a file other
     * than the current working file that undo may restore.
     */
    private int mergeCount;

    /**
     * Starts a trim: converts the selection bounds to time strings, sets the merge target path,
     * clears the progress counters and hands off to processSegments. A zero start becomes 0.01,
     * which is also the value processSegments tests to skip the leading part; in millisecond mode
     * a start of 400 gives 400 / 1000 = 0, which becomes 0.01, so no part 1 is made.
     */
    private void startProcessing() {
        if (currentPath != null) {
            File file = new File(currentPath);
            String startTime, endTime;

            // Seconds mode formats with formatSeconds; millisecond mode sends whole seconds by
            // integer division.
            if (!timeInMillis) {
                startTime = formatSeconds(selectionStart);
                endTime = formatSeconds(selectionEnd);
            } else {
                startTime = String.valueOf(selectionStart / 1000);
                endTime = String.valueOf(selectionEnd / 1000);
            }
            if (startTime.equals("0.00") || startTime.equals("0")) {
                startTime = "0.01";
            }
            try {
                // initViews builds the factory if the views were never set up; it also reseeds
                // historyStack with the current file.
                if (processorsFactory == null) {
                    initViews();
                }
                processor = processorsFactory.createProcessor(ProcessorsFactory.ProcessorType.AUDIO_CUTTER);


                // The actual output path where the cut completes merging
                resultPath = MediaFileUtils.getOutputPath(ProcessorsFactory.ProcessorType.TEMP, outputBaseName + "_" + mergeCount + ".", getOutputFormat(), this);

                // The counters and the part list must be fresh before segments start, because
                // onSegmentTrimmed compares partsDone with partFiles.size().
                resetProgress();
                partFiles = new ArrayList<>();
                processSegments(file.getAbsolutePath(), startTime, endTime);

            } catch (Exception e) {
                // Class-loading and native-link errors are caught alongside exceptions, so a
                // missing media library shows a message instead of ending the activity.
                e.printStackTrace();
                if (!isFinishing())
                    showMessage("Failed to process file\nPlease try again later ..." + e.getMessage());
            } catch (NoClassDefFoundError e) {
                e.printStackTrace();
                if (!isFinishing())
                    showMessage("Failed to process file\nPlease try again later ..." + e.getMessage());
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
                if (!isFinishing())
                    showMessage("Failed to process file\nPlease try again later ..." + e.getMessage());
            }
        } else {
            showError("Please select a file");
        }
    }

    /**
     * Cuts the selection out to a new file named through the rename dialog. Without SAF the file
     * gets a unique name in OUTPUT_DIR and that name is stored; with SAF the destination is the
     * document saved under savedUriKey. Success arrives in onProcessSuccess under CUTTING_FILE.
     */
    private void cutAudioFile(String name) {
        pendingError = false;
        if (currentPath != null) {
            File file = new File(currentPath);
            String startTime, endTime;

            // Unlike startProcessing, a zero start is passed through unchanged here.
            if (!timeInMillis) {
                startTime = formatSeconds(selectionStart);
                endTime = formatSeconds(selectionEnd);
            } else {
                startTime = String.valueOf(selectionStart / 1000);
                endTime = String.valueOf(selectionEnd / 1000);
            }

            // Same lazy setup as in startProcessing, which also resets the history.
            if (processorsFactory == null) {
                initViews();
            }
            processor = processorsFactory.createProcessor(ProcessorsFactory.ProcessorType.AUDIO_CUTTER);

            // The actual output path of the cut file
            String outPath;
            if (!MediaFileUtils.isSafStorageEnabled(this)) {
                String cutFileBaseName = MediaFileUtils.uniqueFileName(name, getOutputFormat(), ProcessorsFactory.ProcessorType.AUDIO_CUTTER);
                outPath = AppState.OUTPUT_DIR + File.separator + cutFileBaseName + "." + getOutputFormat();
                MediaPathResolver.putString(AppState.OUTPUT_FILE_NAME, cutFileBaseName, this);
            } else {
                outPath = MediaPathResolver.getString(AppState.savedUriKey, this);
            }

            // The output format is stored for both storage modes.
            MediaPathResolver.putString(AppState.OUTPUT_FORMAT, getOutputFormat(), this);

            try {
                processor.process(new MediaJob(file.getAbsolutePath(),
                        outPath, startTime, endTime));
                // Set only after process() returns; the success and reset handlers read
                // resultPath.
                resultPath = outPath;
                // With default storage or with SAF, the current output path preference points at
                // the SAF destination.
                if (!AppPrefs.StorageSettings.isCustomStorage() || MediaFileUtils.isSafStorageEnabled(this)) {
                    MediaPathResolver.putString(AppState.CURRENT_OUTPUT_PATH, MediaPathResolver.getString(AppState.savedUriKey, this), this);
                }

            } catch (Exception | NoClassDefFoundError | UnsatisfiedLinkError e) {
                // A failure of the call itself only shows a message; pendingError stays false.
                if (!isFinishing())
                    showMessage("Failed to process file\nPlease try again later ...");
            }

        } else {
            showError("Please select a file");
        }
    }

    /**
     * Used after a merge in millisecond mode: the old working file goes onto the history, the
     * merge output becomes current and is probed again, with no waveform reload.
     */
    private void pushHistoryAndLoad() {
        historyStack.push(currentPath);
        setCurrentFromOutput();
        startInfoExtraction(currentPath);
    }

    /**
     * Makes the last output the working file; used after a merge and after a save.
     */
    private void setCurrentFromOutput() {
        currentPath = resultPath;
    }

    /**
     * Builds the info line from the probe: codec, bit rate and whole seconds by integer division,
     * so a duration of 125400 ms shows 125. Returns early when no probe exists yet.
     */
    private void updateFileInfo() {
        if (infoTask == null) return;
        String str = infoTask.getAudioCodec() + ", " + infoTask.getBitRate() + " kbps, " +
                infoTask.getDuration() / 1000 + " " + getResources().getString(R.string.audio_cutter_seconds);
        super.setDuration(infoTask.getDuration());
        super.setFileInfo(str);
    }

    /**
     * Binds the buttons and switch, creates the processor factory for the current mode and starts
     * the history at the current file; it runs again whenever startProcessing or cutAudioFile find
     * no factory.
     */
    private void initViews() {
        // The layout id save_button is the cut action; onClick maps it to CUTTING_FILE.
        cutButton = findViewById(R.id.save_button);
        trimButton = findViewById(R.id.trim_button);
        saveButton = findViewById(R.id.save_file_button);
        undoButton = findViewById(R.id.undo_button);
        modeSwitch = findViewById(R.id.mode_switch);
        processorsFactory = new ProcessorsFactory(this, mode);
        historyStack = new Stack<>();

        resetHistory();
    }

    /**
     * Does nothing before initViews creates the stack; otherwise it leaves exactly one entry, the
     * current file, so undo and save start over.
     */
    private void resetHistory() {
        if (historyStack != null) {
            historyStack.clear();
            historyStack.add(currentPath);
        }
    }

    /**
     * Copies the picked URI into the cache as cutter.<ext> and sets up the editor only when the
     * copy succeeds and the activity is still alive; on failure it asks the user to leave and
     * records the error to Crashlytics. The extension is the text after the last dot, so song.mp3
     * gives cutter.mp3; with no dot the whole name is used.
     */
    private void copyInputFile() {
        String inputFileExt = fileName.substring(fileName.lastIndexOf('.') + 1, fileName.length());
        String targetPath = MediaPathResolver.getCachePath(this, "cutter." + inputFileExt);

        // copy the selected file to a local working path
        showProgress();
        try {
            MediaFileUtils.copyUriToFile(this, Uri.parse(inputUri), targetPath, new MediaFileUtils.CompletionCallback() {
                @Override
                public void onComplete(boolean success, Throwable throwable) {
                    hideProgress();
                    if (success) {
                        // Both fields point at the local copy, which all later processing reads.
                        outputPath = currentPath = targetPath;
                        if (!isFinishing() && !isDestroyed())
                            setupViews();
                    } else {
                        confirmExit();

                        if (throwable != null) {
                            FirebaseCrashlytics.getInstance().recordException(throwable);
                        }
                    }
                }
            });
        } catch (Exception e) {
            // A synchronous failure of the copy call is handled like a failed copy.
            hideProgress();
            confirmExit();
        }
    }

    // Processes the audio outside the selection as up to two parts:
    // part 1 from the start to the selection start, part 2 from the selection end to the end.
    private void processSegments(String path, String startTime, String endTime) {
        // Stays false when neither part is needed, meaning the selection covers the whole file;
        // then nothing is started.
        boolean hasSegment = false;

        String part1Path = MediaPathResolver.getCachePath(this, "part_1." + getOutputFormat());

        // 0.01 is the clamped start from startProcessing, so this skips part 1 when the selection
        // begins at the file start; part 1 itself also starts at 0.01.
        if (!startTime.equals("0.01")) {
            hasSegment = true;
            partFiles.add(part1Path);
            processor.process(new MediaJob(path, part1Path, "0.01", startTime));
        }

        // The file end in the same format as endTime, so the string comparison below detects a
        // selection that reaches the end.
        String pendingTime;
        if (timeInMillis) {
            pendingTime = String.valueOf(totalDuration / 1000);
        } else {
            pendingTime = formatSeconds(totalDuration);
        }

        String part2Path = MediaPathResolver.getCachePath(this, "part_2." + getOutputFormat());

        // A selection from 0.01 to the middle produces only part 2, so the merge later receives a
        // single file; one from 0.01 to the end produces neither part and returns.
        if (!endTime.equals(pendingTime)) {
            hasSegment = true;
            partFiles.add(part2Path);
            processor.process(new MediaJob(path, part2Path, endTime, pendingTime));
        } else if (!hasSegment) {
            return;
        }
        // Calls the base directly, because this class's startProgress suppresses the dialog while
        // editState is TRIMMING_FILE.
        super.startProgress();
    }

    /**
     * After 100 ms on the current thread's looper, grays the undo icon and clears undoPending;
     * used after each undo tap and after a save or cut.
     */
    private void resetUndoButtonLater() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                undoButton.setImageResource(R.drawable.audio_cutter_undo_disabled_icon);
                undoPending = false;
            }
        }, 100);
    }

    /**
     * Ties ad handling to the activity lifecycle; each user type update goes to onUserTypeChanged.
     */
    private void observeUserType() {
        User.userType.observe(this, type -> {
            onUserTypeChanged(type);
        });
    }

    /**
     * Called after each merge; lights the undo icon and allows one undo.
     */
    private void markUndoAvailable() {
        undoButton.setImageResource(R.drawable.audio_cutter_undo_icon);
        undoPending = true;
    }

    /**
     * Starts a MediaProbe job on the file and replaces infoTask, so updateFileInfo reads the
     * newest probe; updateFileInfo runs from the probe's onFailure callback.
     */
    private void startInfoExtraction(String fileUrl) {
        infoTask = new MediaProbe(this, new ExecuteBinaryResponseHandler() {
            @Override
            public void onFailure(String s) {
                super.onFailure(s);
                updateFileInfo();
            }
        });
        infoTask.process(new MediaJob(fileUrl, 0L));
    }

    /**
     * Loads a banner into the chosen container; failures only print a stack trace, so the editor
     * keeps working.
     */
    private void loadNativeAd() {
        try {
            adLoader = new AdLoader(this, adContainer, this);
            adLoader.loadBanner();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks one of two ad containers with even odds: nextInt(10) gives 0 to 9, and 0 to 4 selects
     * the first.
     */
    private void pickAdContainer() {
        int random = new Random().nextInt(10);

        if (random < 5) {
            adContainer = findViewById(R.id.ad_container_1);
        } else {
            adContainer = findViewById(R.id.ad_container_2);
        }
    }

    /**
     * Subscribed users get the container hidden if one was chosen; free users get a container
     * picked and ads scheduled; other types change nothing.
     */
    private void onUserTypeChanged(User.Type type) {
        if (type == User.Type.SUBSCRIBED) {
            // the user is already subscribed.
            if (adContainer != null)
                adContainer.setVisibility(View.GONE);
        } else if (type == User.Type.FREE) {
            pickAdContainer();
            showAdsForFreeUser();
        }
    }

    /**
     * Schedules the banner after BANNER_AD_DELAY and an interstitial after INTERSTITIAL_AD_DELAY
     * on the UI handler; onUserTypeChanged picks adContainer first, so the banner runnable finds
     * it set. Both interstitial callbacks ignore their outcome.
     */
    private void showAdsForFreeUser() {
        // the user is not subscribed show ads
        getUiHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                adContainer.setVisibility(View.VISIBLE);
                loadNativeAd();
            }
        }, AppState.BANNER_AD_DELAY);

        getUiHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InterstitialAdManager.Companion.getInstance().showAdWithCallback(AudioCutterActivity.this, new AdLanviTecListener() {
                    @Override
                    public void onLanviTecTriggered(LanviTecType lanviTecType) {

                    }

                    @Override
                    public void onAdTriggered(AdType adType) {
                    }
                });
            }
        }, AppState.INTERSTITIAL_AD_DELAY);
    }

    /**
     * Runs once the local copy exists: probes the file, loads the waveform, then binds views and
     * listeners. Listeners are attached last, so no button can act before initViews has created
     * the factory and the history.
     */
    private void setupViews() {
        fileName = getIntent().getStringExtra("name");
        processDuration = 0;
        setFilePath(currentPath);
        startInfoExtraction(currentPath);
        loadWaveform();
        // try to set the name
        getSupportActionBar().setTitle(fileName);
        initViews();
        super.setView(findViewById(R.id.title_layout));
        setFilePath(currentPath);
        // load the file in the waveform
        loadWaveform();
        cutButton.setOnClickListener(this);
        trimButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        modeSwitch.setOnCheckedChangeListener(this);
    }

    /**
     * Counts a finished part and, when the last one finishes, switches editState to MERGING_FILES
     * and merges the parts into resultPath. Both output path preferences are set to the merge
     * target so that pushTrimmedOutput and a later save read it; with two parts, progressBase is
     * 66 when merging begins.
     */
    private void onSegmentTrimmed() {
        int done = ++partsDone;
        progressBase += 33;
        if (done == partFiles.size()) {
            editState = ProcessingState.State.MERGING_FILES;
            // The merger replaces the cutter in processor, so resetUi cancels the merge while it
            // runs.
            processor = new FileMerger(this, mode);
            MediaPathResolver.putString(AppState.CURRENT_OUTPUT_PATH, resultPath, this);
            MediaPathResolver.putString(AppState.TEMP_OUTPUT_PATH, resultPath, this);
            processor.process(new MediaJob(partFiles, resultPath));
        }
    }

    private void undoLastEdit() {
        super.stopPlayback();
        // Recreates the history with the current file if the views were never initialised.
        if (historyStack == null) {
            historyStack = new Stack<>();
            historyStack.add(currentPath);
        }
        // Undo only works while undoPending is set, i.e. right after a merge; it restores the
        // previous working file and deletes the current one. A later save copies the restored
        // file, so TEMP_OUTPUT_PATH is pointed at it.
        if (undoPending && !historyStack.empty()) {
            String oldCurrent = currentPath;
            // peek then pop restores the last pushed file; after one trim the stack holds
            // [original, original], and an undo leaves [original], so saveSelection refuses to
            // save until the next trim.
            resultPath = currentPath = historyStack.peek();
            historyStack.pop();
            MediaPathResolver.putString(AppState.TEMP_OUTPUT_PATH, currentPath, this);
            MediaFileUtils.deleteFile(oldCurrent);
            reloadWaveform();
        }

        // Runs whether or not an undo happened, so undo is disabled after every tap.
        resetUndoButtonLater();
    }

    /**
     * Called at the start of each trim, before any part starts.
     */
    private void resetProgress() {
        progressBase = 0;
        maxProgress = 0;
        partsDone = 0;
    }

    /**
     * Used after a merge in seconds mode and after a format conversion: pushes the old working
     * file, takes the merge result from the CURRENT_OUTPUT_PATH preference set in
     * onSegmentTrimmed, and redraws the waveform.
     */
    private void pushTrimmedOutput() {
        historyStack.push(currentPath);
        currentPath = MediaPathResolver.getString(AppState.CURRENT_OUTPUT_PATH, this);
        reloadWaveform();
        setFilePath(currentPath);
    }

    private void reloadWaveform() {
        redrawWaveform();
    }

    /**
     * Saves the last merged working file, read from TEMP_OUTPUT_PATH. With SAF the file is copied
     * to the document under savedUriKey; otherwise it is moved to a unique name in OUTPUT_DIR that
     * keeps the temp file's extension. Only the move branch calls onProcessSuccess, which makes
     * the saved file current and resets the history.
     */
    private void saveEditedFile(String name) {
        File mFolder = new File(AppState.OUTPUT_DIR);
        if (!mFolder.exists()) {
            mFolder.mkdirs();
        }
        final ProgressDialog progressDialog = BaseProcessingActivity.createProgressDialog(this, "Saving File");
        progressDialog.show();

        if (MediaFileUtils.isSafStorageEnabled(this)) {
            savedPath = MediaPathResolver.getString(AppState.savedUriKey, this);
        } else {
            // get the temp file extension;
            String tempOutputFormat = MediaPathResolver.getString(AppState.TEMP_OUTPUT_PATH, this);
            // The extension comes from the temp file, so a temp path ending in output_1.m4a gives
            // m4a and the saved file keeps the format it was merged in.
            tempOutputFormat = tempOutputFormat.substring(tempOutputFormat.lastIndexOf('.') + 1);

            String cutFileBaseName = MediaFileUtils.uniqueFileName(name, tempOutputFormat, ProcessorsFactory.ProcessorType.AUDIO_CUTTER);
            String outPath = AppState.OUTPUT_DIR + File.separator + cutFileBaseName + "." + tempOutputFormat;

            savedPath = outPath;
        }

        try {
            File tempFile = new File(MediaPathResolver.getString(AppState.TEMP_OUTPUT_PATH, this));

            if (MediaFileUtils.isSafStorageEnabled(this)) {
                MediaFileUtils.copyFileToUri(this, tempFile, savedPath, new MediaFileUtils.CompletionCallback() {
                    @Override
                    public void onComplete(boolean success, Throwable throwable) {
                        progressDialog.dismiss();
                        if (success) {
                            ProcessAnalyticsLogger.INSTANCE.logSucceeded(AudioCutterActivity.this, "AUDIO_TRIMMER_SAVE");
                            showError("File Saved Successfully");
                        } else {
                            ProcessAnalyticsLogger.INSTANCE.logFailed(AudioCutterActivity.this, "AUDIO_TRIMMER_SAVE");
                            showError("Error Saving File");
                        }
                    }
                });

            } else {
                MediaFileUtils.renameFile(tempFile.getAbsolutePath(), savedPath, new MediaFileUtils.CompletionCallback() {
                    @Override
                    public void onComplete(boolean success, Throwable throwable) {
                        // Set before success is checked, so resultPath names the destination in
                        // either case.
                        resultPath = savedPath;
                        progressDialog.dismiss();

                        if (success) {
                            ProcessAnalyticsLogger.INSTANCE.logSucceeded(AudioCutterActivity.this, "AUDIO_TRIMMER_SAVE");
                            showError("File Saved Successfully");
                            // Continues into the SAVING_FILE branch of onProcessSuccess.
                            onProcessSuccess();
                        } else {
                            ProcessAnalyticsLogger.INSTANCE.logFailed(AudioCutterActivity.this, "AUDIO_TRIMMER_SAVE");
                            showError("Error Saving File");
                        }
                    }
                });
            }

        } catch (Exception | NoClassDefFoundError | UnsatisfiedLinkError e) {
            // A failure to start the copy or move is logged as a failed save and shown to the
            // user.
            ProcessAnalyticsLogger.INSTANCE.logFailed(this, "AUDIO_TRIMMER_SAVE");

            e.printStackTrace();
            if (!isFinishing())
                showMessage("Failed to process file\nPlease try again later ..." + e.getMessage());
        }
    }

    /**
     * Offers only OK, which finishes the activity; the negative button has an empty label and does
     * nothing.
     */
    private void confirmExit() {
        AppUtils.showAlertDialog(this, getString(R.string.audio_cutter_instruction), getString(R.string.audio_cutter_continue_confirmation),
                "OK", "", false, new DialogCallback() {
                    @Override
                    public void onPositive() {
                        finish();
                    }

                    @Override
                    public void onNegative() {
                        // cancel, do nothing.
                    }
                });
    }

    /**
     * Uses the dialog created in onCreate.
     */
    public void showProgress() {
        progressDialog.show();
    }

    /**
     * The base dialog is suppressed for trim, save and merge steps; trimming starts its own
     * progress through super.startProgress in processSegments, and saving shows its own dialog.
     */
    @Override
    public void startProgress() {
        switch (editState) {
            case TRIMMING_FILE:
            case SAVING_FILE:
            case MERGING_FILES:
                // Do not show the progress dialog for these steps
                break;
            default:
                super.startProgress();
        }
    }

    @Override
    public void showError(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reached after the rename dialog; sets the output subfolder and runs the save or cut that
     * onClick chose earlier. Other states do nothing.
     */
    @Override
    public void onNameConfirmed(String name) {
        MediaPathResolver.putString(AppState.OUTPUT_SUBFOLDER, "Noise_Reducer/Audio Cutter", this);
        switch (editState) {
            case SAVING_FILE:
                ProcessAnalyticsLogger.INSTANCE.logStarted(this, "AUDIO_TRIMMER_SAVE");
                saveEditedFile(name);
                break;
            case CUTTING_FILE:
                cutAudioFile(name);
                break;
        }
    }

    /**
     * During trim and merge, each step fills a 33 point band above progressBase, and the max keeps
     * the bar from moving back. With one part done and the next at 50%, 33 + 0.5 × 33 = 49.5 shows
     * as 49; with two parts, a finished merge reaches 66 + 33 = 99.
     */
    @Override
    public void setProgressValue(int progress) {
        switch (editState) {
            case TRIMMING_FILE:
            case MERGING_FILES:
                float floatProgress = progressBase + (float) progress / 100.0f * 33f;
                int intProgress = (int) floatProgress;
                maxProgress = Math.max(maxProgress, intProgress);
                super.setProgressValue(maxProgress);
                break;
            default:
                super.setProgressValue(progress);
        }
    }

    /**
     * Deletes the unfinished output first, then lets the base report the result.
     */
    @Override
    public void onFinished(boolean b, String s) {
        onProcessReset();
        super.reportFailure(b, s);
    }

    /**
     * Sends the raw percent to the base, bypassing the band mapping in setProgressValue.
     */
    @Override
    public void onProgressPercent(int i) {
        super.setProgressValue(i);
    }


    /**
     * Goes to the base directly, so the dialog appears even in states where startProgress is
     * suppressed.
     */
    @Override
    public void onStarted() {
        super.startProgress();
    }

    /**
     * Cancels the current job and deletes its output: the SAF document if AppState.SAF_OUTPUT_URI
     * is set, then the file at resultPath. Errors while deleting the SAF document are ignored, so
     * the cancel and cleanup still run.
     */
    @Override
    public void resetUi() {
        // delete the saf file if created
        try {
            if (AppState.SAF_OUTPUT_URI != null) {
                DocumentFile doc = DocumentFile.fromSingleUri(this, Uri.parse(AppState.SAF_OUTPUT_URI));
                doc.delete();
            }
        } catch (Exception e) {
        }

        processor.cancel();
        MediaFileUtils.deleteFile(resultPath);
        processingStatus = ProcessingStatus.IDEAL;
    }

    @Override
    public void onFinalStage() {
        // we dont have any final stage here
    }

    /**
     * Finishes through the base without forcing.
     */
    @Override
    public void onCompleting() {
        super.finishWithResult(false);
    }

    /**
     * A null editState counts as IDEAL. Forced finishes pass only while no edit is running;
     * unforced ones always pass.
     */
    @Override
    public void finishWithResult(boolean forceFinish) {
        if (editState == null) editState = ProcessingState.State.IDEAL;
        if (!forceFinish || editState == ProcessingState.State.IDEAL)
            super.finishWithResult(forceFinish);
    }

    /**
     * Bypasses the guard above with a forced finish, then runs the success step for the current
     * editState.
     */
    @Override
    public void onPrepareFinish() {
        super.finishWithResult(true);
        onProcessSuccess();
    }

    public void hideProgress() {
        progressDialog.dismiss();
    }

    @Override
    public void onProcessSuccess() {
        switch (editState) {
            case TRIMMING_FILE:
                onSegmentTrimmed();
                break;
            // Switches to the saved file and shows its name, then falls through into the cutting
            // branch to share the scan and reset steps.
            case SAVING_FILE:
                setCurrentFromOutput();
                getSupportActionBar().setTitle(
                        resultPath.substring(
                                resultPath.lastIndexOf('/') + 1));
            case CUTTING_FILE:
                MediaFileUtils.scanMediaFile(this, resultPath);
                // The saved file is what the result dialog opens and shares.
                MediaPathResolver.registerOutput(AppState.outputPathKey, resultPath, this);
                showError("File Saved");
                // Counted in memory; onDestroy writes the total to preferences.
                AppState.UPDATED_FILE_COUNT++;
                // After a save or cut the history starts over from the current file, so
                // saveSelection needs a new trim before saving again.
                resetHistory();
                resetUndoButtonLater();
                editState = ProcessingState.State.IDEAL;
                break;
            case MERGING_FILES:
                // Incremented before the next trim builds its file name, so the next merge target
                // differs from the file that is about to become current.
                mergeCount++;
                markUndoAvailable();
                // Seconds mode redraws the waveform from the stored output path; millisecond mode
                // only probes the new file.
                if (!timeInMillis) {
                    pushTrimmedOutput();
                } else {
                    pushHistoryAndLoad();
                }
                editState = ProcessingState.State.IDEAL;
                break;

            // A conversion output becomes the working file and the history restarts at it, so it
            // cannot be undone.
            case MAKING_SUPPORT_CONVERSION:
                pushTrimmedOutput();
                resetHistory();
                break;
        }
    }

    /**
     * Handles the folder picker result for request code 101: keeps read and write access to the
     * tree across restarts, stores its URI, and indexes the tree on a background thread.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Uri treeUri = data.getData();
                getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                AppPrefs.StorageSettings.setTreeUri(getApplicationContext(), treeUri.toString());
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        MediaPathResolver.loadTree(getApplicationContext(), Uri.parse(AppPrefs.StorageSettings.getTreeUri(getApplicationContext())));
                    }
                }).start();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Trim mode shows the right control group and hides the left; cut mode does the reverse.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        trimMode = checked;
        if (checked) {
            findViewById(R.id.left_controls).setVisibility(View.GONE);
            findViewById(R.id.right_controls).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.left_controls).setVisibility(View.VISIBLE);
            findViewById(R.id.right_controls).setVisibility(View.GONE);
        }
    }


    /**
     * While legacy storage is in use, every tap asks for a folder instead of acting. Otherwise
     * each button sets editState before starting, because the dialogs and callbacks that follow
     * dispatch on that state.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (MediaFileUtils.isLegacyStorage(this)) {
            // Request to please select a folder
            MediaPathResolver.requestFolderAccess(this, this);
        } else if (id == R.id.save_button) {
            editState = ProcessingState.State.CUTTING_FILE;
            setProcessName("AUDIO_CUTTER");
            trimSelection();
        } else if (id == R.id.trim_button) {
            setProcessName("AUDIO_TRIMMER");
            editState = ProcessingState.State.TRIMMING_FILE;
            trimSelection();
        } else if (id == R.id.save_file_button) {
            editState = ProcessingState.State.SAVING_FILE;
            saveSelection();
        } else if (id == R.id.undo_button) {
            undoLastEdit();
        }
    }

    /**
     * Creates the progress dialog before copyInputFile, which shows it. The user type is set from
     * the subscription check, and observeUserType then routes it to ad handling.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = BaseProcessingActivity.createProgressDialog(this, "Extracting File Info");
        setContentView(R.layout.inv_activity_audio_cutter);
        // obtain the toolbar
        toolbar = findViewById(R.id.toolbar);
        // Set the obtained Toolbar as the app bar for this activity
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        if (AppUtils.isSubscribed(this)) {
            User.userType.setValue(User.Type.SUBSCRIBED);
        } else {
            User.userType.setValue(User.Type.FREE);
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        inputUri = getIntent().getStringExtra("uri");
        fileName = getIntent().getStringExtra("name");
        processDuration = 0;
        // currentPath may not be set yet; any failure falls back to the name from the intent.
        try {
            getSupportActionBar().setTitle(
                    currentPath.substring(
                            currentPath.lastIndexOf('/') + 1, currentPath.length()));
        } catch (Exception e) {
            getSupportActionBar().setTitle(fileName);
        }
        // Editing starts only after this asynchronous copy succeeds.
        copyInputFile();

        observeUserType();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Persists the count of files saved or cut in this session before temporary files are
        // cleared.
        AppPrefs.StorageSettings.saveFileCount(this, AppState.UPDATED_FILE_COUNT);
        MediaFileUtils.clearTempFiles();
    }


    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onStatusChanged(ProcessingStatus processingStatus) {
        this.processingStatus = processingStatus;
    }

    /**
     * Deletes the output of a failed or reset job; the message appears only if pendingError is set
     * and the activity is not finishing.
     */
    @Override
    public void onProcessReset() {
        MediaFileUtils.deleteFile(resultPath);

        if (pendingError && !isFinishing()) {
            showMessage(getResources().getString(R.string.audio_cutter_failed_to_process_message));
        }
    }

    /**
     * Validates the selection and starts trimming (trim mode) or cutting it.
     */
    public void trimSelection() {
        super.stopPlayback();
        super.setPlaybackEnabled(false);

        // Seconds mode requires the waveform to be loaded first.
        if (!timeInMillis) {
            if (waveformView == null || !waveformView.isLoaded()) {
                showError(getResources().getString(R.string.audio_cutter_select_to_trim_err_msg));
                return;
            }
        }

        if (trimMode) {
            // Trim mode rejects an empty selection and one covering the whole file, since removing
            // it would leave nothing.
            if (selectionEnd - selectionStart <= 0 || (selectionStart == 0 && selectionEnd == totalDuration)) {
                showError("Please make a selection to trim");
                return;
            }
        }

        // range check for cutter mode
        if (!trimMode && (selectionEnd - selectionStart) <= 0) {
            showError(getResources().getString(R.string.audio_cutter_cut_err_msg));
            return;
        }

        if (trimMode) {
            MediaPathResolver.putString(AppState.TRIM_MODE, "true", this);
            try {
                if (!timeInMillis) {
                    // processDuration is the audio that remains. The cast applies before the
                    // multiplication by 1000, so fractions are dropped: a formatted 12.75 gives 12
                    // and then 12000.
                    processDuration = (long) Double.parseDouble(formatSeconds((selectionStart) + (totalDuration - selectionEnd))) * 1000;
                } else {
                    // Millisecond mode uses the sum as it is; a start of 2000 and an end of 6000
                    // in a 10000 file gives 6000.
                    processDuration = (long) Double.parseDouble(String.valueOf((selectionStart) + (totalDuration - selectionEnd)));
                }
            } catch (NumberFormatException numberFormatException) {
                showError("number format exception");
                return;
            }
            applyDuration();
            startProcessing();
        } else {
            if (!timeInMillis) {
                // Cut mode keeps only the selection, so its length is the duration.
                processDuration = (long) Double.parseDouble(formatSeconds(selectionEnd - selectionStart)) * 1000;
            } else {
                processDuration = (long) Double.parseDouble(String.valueOf(selectionEnd - selectionStart));
            }
            applyDuration();


            try {
                // Suggests the name without its extension; with no dot, substring(0, -1) throws
                // and the full name is used instead.
                showRenameDialog(fileName.substring(0, fileName.lastIndexOf('.')),
                        getOutputFormat(), ProcessorsFactory.ProcessorType.AUDIO_CUTTER);
            } catch (Exception exception) {
                showRenameDialog(fileName, getOutputFormat(), ProcessorsFactory.ProcessorType.AUDIO_CUTTER);
            }

        }
    }

    /**
     * Allows saving only when a merge has grown the history past its single reset entry and the
     * working file still exists; the rename dialog then leads to onNameConfirmed.
     */
    public void saveSelection() {


        if (historyStack.size() > 1 && currentPath != null && new File(currentPath).exists()) {
            try {
                showRenameDialog(fileName.substring(0, fileName.lastIndexOf('.')), getOutputFormat()
                        , ProcessorsFactory.ProcessorType.AUDIO_CUTTER);
            } catch (Exception e) {
                showRenameDialog(fileName, getOutputFormat(), ProcessorsFactory.ProcessorType.AUDIO_CUTTER);
            }
        } else {
            showError("Please trim audio first and then save");
        }
    }

    @Override
    public void onFileLoaded() {
        super.onFileLoaded();
        // Each newly loaded file is probed again to refresh the info line.
        startInfoExtraction(currentPath);
    }

    /**
     * trimSelection calls this after computing processDuration, so the base sees the new length in
     * durationMillis.
     */
    public void applyDuration() {
        this.durationMillis = processDuration;
    }
}

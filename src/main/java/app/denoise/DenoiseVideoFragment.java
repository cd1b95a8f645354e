/*
 * Drives denoising of a video's soundtrack and saving the result. handleVideoInput starts an
 * FFmpeg probe of the chosen URI. onFailed reads the probe's report for codec, duration, rotation
 * and channel count, then extractAudio pulls the audio into a temp file. When extraction
 * completes, onCompleted hands the audio to AudioProcessor.denoise, and a one-second polling
 * thread calls mergeAudio once the processor reports finished. Saving either copies the merged
 * video unchanged or runs an FFmpeg conversion. The boolean stage flags tell each callback and the
 * cancel handler onDone what is running, and preferences mirror the stage so onResume can report
 * it later. initialize must run first, since it builds the converter, handlers, dialog and
 * AudioProcessor.
 */
package app.denoise;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.draranor.audio_video_manager.newAdController.AdLoader;
import com.draranor.audio_video_manager.newAdController.RewardedAdManager;
import com.draranor.noice_reducer.R;
import com.draranor.noice_reducer.utilities.User;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.analytics.ProcessAnalyticsLogger;
import app.audio.ActionListener;
import app.audio.AudioProcessor;
import app.audio.CompletionListener;
import app.audio.FFmpegConverter;
import app.audio.JalleRiaHelper;
import app.audio.ProgressDialogFragment;
import app.media.MediaFileUtils;
import balance.BalanceHelper;
import app.media.AppState;
import app.jalleria.AppConstants;
import app.jalleria.AppFileStorage;
import app.notification.ProcessNotifier;
import androidx.documentfile.provider.DocumentFile;
import app.ui.dialogs.DialogHelper;

public class DenoiseVideoFragment extends VideoProcessor implements ActionListener, CompletionListener, ProcessingListener {

    /**
     * Event name passed to logCanceled when the user cancels; it stays empty unless
     * setAnalyticsEvent is called.
     */
    private String analyticsEventName = "";
    /**
     * Handler on the main looper, created in initialize; saveVideoDenoised posts its conversion
     * work through it.
     */
    Handler mainHandler;
    AppFileStorage fileNamer = new AppFileStorage();
    private FFmpegConverter converter;
    public ProgressDialogFragment progressFragment;
    public AudioProcessor audioProcessor;
    public RewardedAdManager rewardedAdManager;
    /**
     * Set by the second onCompleted branch once the merged, denoised video has been produced.
     */
    public boolean denoisedDone;
    public ImageButton infoButton;
    /**
     * Holds the value parseTimeToMillis returns for the probed duration. It is written only when
     * that value is non-zero, and it is the amount deducted from the balance after a successful
     * conversion save.
     */
    public int durationSeconds;
    /**
     * Temp path of the extracted audio, named input.<codec> by setInputFile; denoiseAudio only
     * starts when a file exists here.
     */
    public String inputFilePath;
    /**
     * Path of the merged, denoised video, set by setOutputVideoFile just before merging; copies
     * and conversions read from it.
     */
    public String outputFilePath;
    public Uri videoUri;
    public String videoName;
    public String inputFileName = "";
    public Context fragmentContext;
    public ProcessNotifier processNotifier;
    /**
     * Static, so it is shared by every instance; initInputFile points it at the extracted audio,
     * and a cancelled denoise nulls it.
     */
    public static File inputFile;
    public AudioProcessor sampleAudioProcessor;
    public Context appContext;
    /**
     * Destination of a conversion save: either the write parameter for an SAF document or a plain
     * file path under AppState.videoOutputDir.
     */
    String outputVideoPath;
    /**
     * Destination of a same-format copy; handleSaved checks that this file exists to decide
     * between success and failure.
     */
    String savedFilePath;
    /**
     * Set to false only when the probe report names no audio codec.
     */
    public boolean hasAudioStream;
    /**
     * Set after the first successful completion following the probe; it moves onCompleted from the
     * extraction branch to the merge branch.
     */
    private boolean audioExtracted;
    /**
     * Becomes true once the probe report names an audio codec. While false, onFailed treats its
     * message as the media description rather than as an error.
     */
    private boolean inputReady;
    private boolean denoising;
    /**
     * True while an FFmpeg command of this class is running; onDone uses it to decide whether to
     * cancel the converter, and onResume uses it to decide whether a job is still alive.
     */
    private boolean converting;
    /**
     * True during a conversion save; it selects the third onCompleted branch, the saving arm of
     * onFailed, and the output deletion in onDone.
     */
    private boolean saving;
    /**
     * Owns the progress notification, task label and FFmpeg response handler; updateDuration also
     * feeds it the probed duration.
     */
    private FfmpegTask progressController;
    ProgressDialog waitDialog;

    private String videoExtension;
    /**
     * Set by onDone so that the failure a cancelled FFmpeg command still reports is ignored by
     * onFailed; resetFlags clears it for the next input.
     */
    private boolean jobCancelled;
    /**
     * Loop condition of the status-monitor thread; clearing it from onDone or after the merge
     * starts lets the thread exit at its next one-second check.
     */
    private boolean monitoring;
    private String logTag = "VideoProcessingModule";
    /**
     * Codec extension taken from the probe report; mergeAudio uses it to pick the audio encoder.
     */
    private String inputExtension;
    AdLoader adLoader;
    /**
     * Static; set to the merged output file when the denoise finishes and the file actually
     * exists.
     */
    public static File processedFile;
    public static Uri currentInputUri;

    /**
     * Stops the audio processor fully: it marks the processor interrupted first so the status
     * monitor will not start a merge, then cancels FFmpeg and releases resources. The display is
     * reset only when the output name shows a denoise run.
     */
    private void resetProcessing() {
        audioProcessor.setInterrupted(true);
        audioProcessor.cancelFFmpeg();
        audioProcessor.release();
        if (audioProcessor.getOutputName().equals(getString(R.string.denoising_process_name))) {
            resetDisplay();
        }
    }

    /**
     * parseDuration must return non-null and parseTimeToMillis a non-zero value, or the previous
     * duration is kept. The new value is also copied into progressController, whose duration was
     * fixed at initialize time.
     */
    private void updateDuration(String rawDuration) {
        Log.d(logTag, "previousDuration: " + durationSeconds);
        if(VideoProcessor.parseDuration(rawDuration) != null) {
            if(VideoProcessor.parseTimeToMillis(VideoProcessor.parseDuration(rawDuration)) != 0) {
                durationSeconds = VideoProcessor.parseTimeToMillis(VideoProcessor.parseDuration(rawDuration));
                progressController.durationMillis = durationSeconds;
            }
        }
        Log.d(logTag, "updatedDuration: " + durationSeconds);
    }

    /**
     * Polls the audio processor once per second on a new thread. When it reports finished and not
     * interrupted, the thread calls mergeAudio and ends the loop. The InterruptedException is only
     * printed, so the loop stops solely through the monitoring flag.
     */
    private void startStatusMonitor() {
        monitoring = true;

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (monitoring) {
                    try {
                        Thread.sleep(1000);
                        Log.d("ProcessStatus", "Finish status: " + audioProcessor.isFinished());
                        Log.d("ProcessStatus", "Running status" + audioProcessor.isRunning());
                        Log.d("ProcessStatus", "InterruptedStatus" + audioProcessor.isInterrupted());
                        Log.d(logTag, "Denoising status, isFinish: " + audioProcessor.isFinished());
                        // The interrupted check keeps a cancelled denoise, which may still report
                        // finished, from being merged.
                        if (audioProcessor.isFinished() && !audioProcessor.isInterrupted()) {
                            mergeAudio();
                            monitoring = false;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * Zeroes every status preference of the audio and video pipelines, so onResume finds no stale
     * finished or running job from the previous input. It also drops the shared input URI.
     */
    private void clearPreferences() {
        resetDisplay();
        currentInputUri = null;
        JalleRiaHelper.putStringPref(
                "input_file_key",
                "",
                getContext());
        JalleRiaHelper.putStringPref(
                "wav_file_loc_key",
                "",
                getContext());
        JalleRiaHelper.putStringPref(
                "processing_msg_status",
                "",
                getContext());
        JalleRiaHelper.putStringPref(
                "is_denoise_process",
                "",
                getContext());
        JalleRiaHelper.putIntPref(
                "processing_running_status",
                0,
                getContext());
        JalleRiaHelper.putIntPref(
                "processing_finish_status",
                0,
                getContext());
        JalleRiaHelper.putIntPref(
                "process_status_showed",
                0,
                getContext());
        JalleRiaHelper.putIntPref(
                "processing_interrupted_status",
                0,
                getContext());
        JalleRiaHelper.putIntPref(
                "video_processing_running_status",
                0,
                getContext());
        JalleRiaHelper.putIntPref(
                "video_processing_finish_status",
                0,
                getContext());
        JalleRiaHelper.putIntPref(
                "video_processing_interrupted_status",
                0,
                getContext());
        JalleRiaHelper.putStringPref(
                "video_processing_msg_status",
                "",
                getContext());

    }

    /**
     * The temp-file cleanup is posted to progressHandler, so it runs on that handler's thread
     * after already queued work; before initialize sets progressHandler, only the display name is
     * reset.
     */
    private void resetDisplay() {
        setDisplayName("");
        if(progressHandler != null) {
            progressHandler.post(new Runnable() {
                @Override
                public void run() {
                    MediaFileUtils.clearTempFiles();
                }
            });
        }
    }

    // method to save the video.
    private void saveVideoDenoised(String extension) {
        ProcessAnalyticsLogger.INSTANCE.logStarted(requireActivity(), "DENOISE_VIDEO_SAVE");
        final File parent = new File(AppState.videoOutputDir);
        if (!parent.exists()) {
            parent.mkdirs();
        }
        // Running status 1 together with the stage label "Video conversion" lets onResume detect a
        // conversion that died and log it as DENOISE_VIDEO_SAVE.
        JalleRiaHelper.putIntPref(
                "video_processing_running_status",
                1,
                getContext());
        JalleRiaHelper.putStringPref(
                "is_video_denoise_process",
                "Video conversion",
                getContext());
        videoExtension = videoName.substring(videoName.lastIndexOf('.') + 1, videoName.length());
        //saving in a background thread
        Thread saveThread = new Thread(new Runnable() {
            @Override
            public void run() {

                // The thread only posts to mainHandler, so the output creation and the command
                // submission run on the main looper.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            // With SAF storage the output is a document created under a "Denoised"
                            // label, and FFmpeg receives a write parameter derived from its URI.
                            // Otherwise a unique name is built in videoOutputDir, for example
                            // clip.mkv, and used as a plain path.
                            if (MediaFileUtils.isSafStorage(appContext)) {
                                Uri outUri = JalleRiaHelper.createOutputFile(
                                        appContext,
                                        JalleRiaHelper.stripExtension(videoName),
                                        extension,
                                        false,
                                        "Denoised").uri;
                                AppState.currentOutputUri = outUri.toString();
                                outputVideoPath = JalleRiaHelper.getSafWriteParameter(
                                        outUri.toString(),
                                        appContext);
                                progressController.notification.setTitle("Processing: " + inputFileName);
                                progressController.setTaskLabel("Converting video");
                                // converting and saving must both be set before the command
                                // starts, so its completion reaches the save branch of onCompleted
                                // and a cancel removes the partial output.
                                converting = true;
                                saving = true;
                                converter.executeCommand(
                                        buildVideoConversionCommand(
                                                outputFilePath,
                                                outputVideoPath,
                                                videoExtension,
                                                extension));
                            } else if (parent.exists()) {
                                String uniqueName = MediaFileUtils.uniqueFileName(JalleRiaHelper.stripExtension(videoName), extension, false, false);

                                outputVideoPath = AppState.videoOutputDir
                                        + File.separator
                                        + uniqueName
                                        + "."
                                        + extension;
                                AppState.currentOutputUri = outputVideoPath;

                                progressController.notification.setTitle("Processing: " + inputFileName);
                                progressController.setTaskLabel("Converting video");
                                converting = true;
                                saving = true;

                                converter.executeCommand(
                                        buildVideoConversionCommand(
                                                outputFilePath,
                                                outputVideoPath,
                                                videoExtension,
                                                extension));
                            }
                        } catch (Exception e) {
                            ProcessAnalyticsLogger.INSTANCE.logFailed(requireActivity(), "DENOISE_VIDEO_SAVE");
                            e.printStackTrace();
                            JalleRiaHelper.putIntPref(
                                    "video_processing_running_status",
                                    0,
                                    getContext());
                            if (outputVideoPath != null) {
                                File file = new File(outputVideoPath);
                                file.delete();
                            }
                        }
                    }
                });
            }
        });
        saveThread.start();
    }

    /**
     * Only proceeds when the extracted audio file exists. Otherwise denoising stays false, no
     * denoise starts, and the status monitor started by onCompleted keeps polling.
     */
    private void denoiseAudio() {
        JalleRiaHelper.putStringPref(
                "is_video_denoise_process",
                "Video denoising",
                getContext());
        File file = new File(inputFilePath);
        Log.d(logTag, "denoiseAudio: " + inputFilePath);
        if (file.exists()) {
            initInputFile(inputFilePath, true);
            denoising = true;
            Log.d(logTag, "denoiseAudio");
        }
    }

    /**
     * Stage label "Audio extraction" is stored first, so a failure message or onResume can name
     * this stage. The command writes the video's audio to inputFilePath; an exception while
     * building or submitting it only shows a toast.
     */
    private void extractAudio() {

        progressController.setTaskLabel("Extracting audio");

        JalleRiaHelper.putStringPref(
                "is_video_denoise_process",
                "Audio extraction",
                getContext());
        try {
            converting = true;
            Log.d(logTag, "extractAudioFromVideo: avishakbug" + videoUri + " " + inputFilePath);
            converter.executeCommand(buildAudioExtractCommand(videoUri, inputFilePath, getContext()));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getContext(), "File inputFormat not supported", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Widens an int through a string round trip, for example 0 becomes 0L.
     */
    private long toLong(int duration){
        return Long.parseLong(duration + "");
    }

    // Extracting rotation angle from message.
    private void parseRotation(String message) {
        int extractedRotation = 0;
        try {
            Pattern pattern = Pattern.compile("rotate\\s*:\\s*-*\\s*(\\d+)");
            Matcher matcher = pattern.matcher(message);
            if (matcher.find()) {
                String rotationString = matcher.group(1);
                extractedRotation = Integer.parseInt(rotationString);

            } else {
                pattern = Pattern.compile(".*rotation of -?((\\d+).*) degrees");
                matcher = pattern.matcher(message);
                if (matcher.find()) {
                    String rotationString = matcher.group(2);
                    extractedRotation = Integer.parseInt(rotationString);
                }
            }
        } catch (Exception e) {
            Log.d("RotateExcept", "getRotationFromMessage: " + e);
        }
        AppConstants.priorityLevel = extractedRotation;
    }

    /**
     * Builds a spinner dialog that the user cannot dismiss; a null message becomes "please
     * wait...".
     */
    public static ProgressDialog createProgressDialog(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_DARK);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        if (message == null) {
            message = "please wait...";
        }
        dialog.setMessage(message);
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Deletes the partial copy at rootDir/Denoised_<input name>, the same path saveDenoisedVideo
     * copies to. cancelled and copying are state inherited from VideoProcessor.
     */
    private void handleCopyCancellation() {
        cancelled = true;
        copying = false;
        savedFilePath = AppConstants.rootDir + "/Denoised_" + inputFileName;
        File fileToDelete = new File(savedFilePath);
        if (fileToDelete.exists()) {
            fileToDelete.delete();
            Log.d(logTag, "handleOnCopyCancellation: file exists and deleting");
        } else {
            Log.d(logTag, "handleOnCopyCancellation: file doesn't exist to delete");
        }
    }

    /**
     * Runs when copy progress reaches "100". Success is judged only by whether savedFilePath
     * exists afterwards. When isFlagEnabled is false, the result is stored in preferences for
     * onResume. When it is true, the success message is shown at once and the stored finish status
     * is cleared.
     */
    private void handleSaved() {

        Log.d("VideoProcessingModule", "handleOnSaved: ");
        copying = false;
        File savedFile = new File(savedFilePath);
        Log.d(logTag, "handleOnSaved: " + savedFile.getAbsolutePath());
        JalleRiaHelper.putIntPref(
                "video_processing_running_status",
                0,
                getContext());
        if (savedFile.exists()) {
            MediaFileUtils.scanMediaFile(appContext, savedFilePath);
            progressController.notification.setTitle("Video saved");
            progressController.notification.updateNotification("click here to open the app", true);
            if (!JalleRiaHelper.isFlagEnabled(appContext)) {
                JalleRiaHelper.putIntPref(
                        "video_processing_finish_status",
                        1,
                        getContext());
                JalleRiaHelper.putStringPref(
                        "video_processing_msg_status",
                        "Denoised video saved successfully",
                        getContext());

            } else {
                progressHandler.post(() -> showSaveSuccess());
                JalleRiaHelper.putIntPref(
                        "video_processing_finish_status",
                        0,
                        getContext());
            }
        } else {
            progressHandler.post(() -> showSaveFailure());
        }
    }

    /**
     * The file is set up on progressHandler's thread, and the denoise starts there only when
     * denoiseAfterInitialize is true; the duration preference read here is not used.
     */
    private void initInputFile(String filePath, boolean denoiseAfterInitialize) {
        progressHandler.post(new Runnable() {
            @Override
            public void run() {
                inputFile = new File(filePath);
                JalleRiaHelper.getStringPref(
                        "input_file_duration_key",
                        appContext);
                Log.d(logTag, "run: InitInputFile" + "");
                if (denoiseAfterInitialize) {
                    convertAndProcessAudio();
                }
            }
        });
    }

    private void showGettingInfo() {
        onStatus("Getting audio information...");
    }

    private void showSaveSuccess() {
        onFinishMessage("Denoise video saved successfully");
    }

    private void showSaveFailure() {
        onFinishMessage("Failed to save file!");

    }

    private void showMerging() {
        onStatus("Preparing to merge...");

    }

    /**
     * Subscribers get the ad area hidden; every other type goes through showAdsIfFree, which shows
     * ads only for FREE.
     */
    private void onUserTypeChanged(User.Type userType) {

        if (userType == User.Type.SUBSCRIBED) {
            progressFragment.setAdContainerVisibility(View.GONE);
        } else {
            showAdsIfFree();

        }
    }

    private void showSavingProgress(String percentage) {
        onStatus("Saving File..\n" + percentage + "%\n");
    }

    private void startConverter() {
        converter.initialize();
    }

    /**
     * Returns every stage flag to the before-probe state, so the first onFailed message is again
     * read as the probe report.
     */
    private void resetFlags() {
        jobCancelled = false;
        denoisedDone = false;
        audioExtracted = false;
        converting = false;
        denoising = false;
        saving = false;
        inputReady = false;
    }

    /**
     * For example, codec "aac" gives a temp file named input.aac.
     */
    private void setInputFile(String inputFormat) {
        String fileName = "input." + inputFormat;
        inputFilePath = fileNamer.tempFilePath(appContext, fileName);
        inputExtension = inputFormat;
    }

    /**
     * Must run after progressController exists, so that FFmpeg output and completion reach its
     * response handler.
     */
    private void configureConverter() {
        converter.setResponseHandler(progressController.responseHandler);
    }

    /**
     * Output keeps the source container, for example "clip.mp4" gives noiseless_video.mp4. The
     * path is also stored under "noiseless-video-file-path".
     */
    private void setOutputVideoFile() {
        String fileName = "noiseless_video." + videoName.substring(videoName.lastIndexOf('.') + 1, videoName.length());
        outputFilePath = fileNamer.rnnoiseVideoPath(appContext, fileName);
        JalleRiaHelper.putStringPref(
                "noiseless-video-file-path",
                outputFilePath,
                appContext);
        Log.d(logTag, "setOutputVideoFileLoc: " + outputFilePath);
    }

    @Override
    public void onCopyProgress(String percentage) {
        progressHandler.post(() -> showSavingProgress(percentage));
        if (percentage.equals("100")) {
            handleSaved();
        }
    }

    @Override
    public void onMessage(String message) {
    }

    /**
     * Clears old dialog content and ensures a title. If the fragment has no dialog yet, it is
     * shown through the host's fragment manager; otherwise a hidden dialog is re-shown. Ads are
     * requested each time the dialog becomes visible.
     */
    public void showProgressDialog() {
        Log.d(logTag, "showProgressDialog: is invoked");
        if (progressFragment != null) {
            progressFragment.clearViewData();
        }
        if (progressFragment.isTitleEmpty()) {
            progressFragment.setTitleText(inputFileName);
        }
        if (progressFragment.getDialog() == null) {
            hideProgress();
            if (progressFragment.isTitleEmpty()) {
                progressFragment.setTitleText(inputFileName);
            }
            progressFragment.show(
                    getHostActivity().getSupportFragmentManager(),
                    getString(R.string.custom_progress_dialog_tag)
            );
            showAdsIfFree();
        } else {

            if (!progressFragment.getDialog().isShowing()) {
                progressFragment.getDialog().show();
                showAdsIfFree();
            }
        }

    }



    /**
     * Replaces the player with the prompt to import a video; onDone calls it when a cancel happens
     * outside any save or copy.
     */
    public void showErrorMessage() {
        playerView.setVisibility(View.INVISIBLE);
        loadingBar.setVisibility(View.GONE);
        View errorLayout = findViewInRoot(R.id.error_msg);
        errorLayout.setVisibility(View.VISIBLE);
        errorView.setText("PLEASE IMPORT A VIDEO FILE\nTO DENOISE");
    }

    /**
     * The output name set here is what resetProcessing and onDone compare against the denoising
     * process name. The preferences mark an audio denoise as running, with the noise-reduced
     * message for later display.
     */
    public void convertAndProcessAudio() {
        JalleRiaHelper.putStringPref(
                "is_denoise_process",
                getString(R.string.denoising_process_name),
                getHostActivity());
        JalleRiaHelper.putStringPref(
                "processing_msg_status",
                getResources().getString(R.string.noise_reduced),
                getHostActivity());
        audioProcessor.setOutputName(getString(R.string.denoising_process_name));
        Log.d(logTag, "convertAndProcessAudioInThread: " );
        Log.d(logTag, "convertAndProcessAudioOfVideoInThread: "+ inputFile.toString() + " " + inputFileName );
        audioProcessor.denoise(inputFile.toString(), inputFileName);
    }

    /**
     * dismissAllowingStateLoss lets this run even after the host has saved its state.
     */
    public void hideProgress() {
        if (progressFragment != null && progressFragment.isAdded()) {
            progressFragment.dismissAllowingStateLoss();
        }
    }

    /**
     * Picks a branch from the stage flags. After extraction (inputReady true, audioExtracted
     * false, saving false), the denoise and monitor start. After the merge (audioExtracted true,
     * saving false), the video is marked done. After a conversion save (saving true), the save is
     * finished off. The probe (inputReady false) and success false match no branch.
     */
    @Override
    public void onCompleted(boolean success) {
        if (success && !audioExtracted && inputReady && !saving) {
            converting = false;
            denoiseAudio();
            audioExtracted = true;
            Log.d(logTag, "processSuccessStatus:isHere");
            // The monitor is started even when denoiseAudio found no input file.
            startStatusMonitor();
        } else if (success && inputReady && audioExtracted && !saving) {
            ProcessAnalyticsLogger.INSTANCE.logSucceeded(requireContext(), "DENOISE_VIDEO");
            converting = false;
            denoisedDone = true;
            denoising = false;
            JalleRiaHelper.putIntPref(
                    "video_processing_running_status",
                    0,
                    getHostActivity());
            JalleRiaHelper.putIntPref(
                    "video_processing_finish_status",
                    1,
                    getHostActivity());
            JalleRiaHelper.putStringPref(
                    "video_processing_msg_status",
                    "Video Denoised Successfully",
                    getContext());
            Log.d(logTag, "processSuccessStatus: " + JalleRiaHelper.getStringPref(
                    "video_processing_msg_status",
                    getContext()));
            progressController.notification.setTitle("Denosing Finished!");
            progressController.notification.updateNotification("click here to open the app", true);

            onFinishMessage("Video Processing Finished");

            // When isFlagEnabled is true, the finish status is cleared right after the message is
            // shown, so onResume does not show it again.
            if (JalleRiaHelper.isFlagEnabled(appContext)) {
                JalleRiaHelper.putIntPref(
                        "video_processing_finish_status",
                        0,
                        getHostActivity());
            }
            File processedVideoFile = new File(outputFilePath);
            Log.d(logTag, "processSuccessStatus: " + processedVideoFile);
            if (processedVideoFile.exists()) {
                processedFile = processedVideoFile;
            } else {
                Toast.makeText(getHostActivity(), "Can't Find output File!", Toast.LENGTH_SHORT).show();
            }

        } else if (success && inputReady && audioExtracted && saving) {
            ProcessAnalyticsLogger.INSTANCE.logSucceeded(requireActivity(), "DENOISE_VIDEO_SAVE");
            JalleRiaHelper.putIntPref(
                    "video_processing_running_status",
                    0,
                    getHostActivity());
            JalleRiaHelper.putIntPref(
                    "video_processing_finish_status",
                    1,
                    getHostActivity());
            JalleRiaHelper.putStringPref(
                    "video_processing_msg_status",
                    "Video Saved Successfully!",
                    getHostActivity());

            if (JalleRiaHelper.isFlagEnabled(appContext)) {
                JalleRiaHelper.putIntPref(
                        "video_processing_finish_status",
                        0,
                        getHostActivity());
            }
            // The deduction runs at most once while is_deducted_from_balance stays 1, and only for
            // non-pro users. The amount passed is durationSeconds.
            if (JalleRiaHelper.getIntPref("is_deducted_from_balance", appContext) == 0) {
                if (!JalleRiaHelper.isProUser(appContext)) {
                    JalleRiaHelper.putIntPref("is_deducted_from_balance", 1, appContext);
                    BalanceHelper.getInstance(appContext).deduct(durationSeconds); // deducting from balance.

                    // The shake counter goes 0, 1, 2 with a shake each time; once it reads 3, the
                    // info button stops shaking.
                    int shakeTime = JalleRiaHelper.getIntPref("info_button_shake_status", appContext);
                    if (shakeTime != 3) {
                        JalleRiaHelper.putIntPref("info_button_shake_status", shakeTime + 1, appContext);
                        JalleRiaHelper.shakeView(infoButton, 250, 5);
                    }
                }
            }
            if (!JalleRiaHelper.isProUser(appContext)) {
                long balance = BalanceHelper.getInstance(appContext).getBalance();
                onFinishMessage("BALANCE: " + JalleRiaHelper.formatMinutes(balance) + "\n\nVideo Saved Successfully!");
            } else {
                onFinishMessage("Video Saved Successfully!");
            }
            progressController.notification.setTitle("Conversion Finished!");
            progressController.notification.updateNotification("click here to open the app", true);
            converting = false;
            saving = false;
            MediaFileUtils.scanMediaFile(appContext, outputVideoPath);
        }
    }

    /**
     * Shows the dialog and marks a video job running, then submits the probe command for the SAF
     * input. Its report comes back through onFailed while inputReady is false.
     */
    public void processVideoInput() {
        showProgressDialog();
        progressHandler.post(()-> showGettingInfo());
        JalleRiaHelper.putIntPref(
                "video_processing_running_status",
                1,
                getContext());
        try {
            converting = true;
            converter.executeCommand(VideoProcessor.getSafInputParams(videoUri, getContext()));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(logTag, "handleVideoFileInput: " + e.getMessage());
        }
    }

    /**
     * Creates the ProcessNotifier on first call and returns the same one afterwards.
     */
    public ProcessNotifier getAdBanner() {
        if (processNotifier == null) {
            processNotifier = new ProcessNotifier(getContext());
        }
        return processNotifier;
    }

    /**
     * Cancel handler for the progress dialog. jobCancelled is set before anything else, so the
     * failure a killed command reports is ignored. Without a save or copy under way, the input is
     * dropped and the processed video is deleted. The branches then stop whichever stage the flags
     * show.
     */
    @Override
    public void onDone() {
        ProcessAnalyticsLogger.INSTANCE.logCanceled(requireContext(), analyticsEventName);
        jobCancelled = true;
        JalleRiaHelper.putIntPref(
                "video_processing_running_status",
                0,
                getContext());
        if (!saving && !copying) {
            showErrorMessage();
            currentInputUri = null;
            videoUri = null;
            try {
                if (outputFilePath != null && new File(outputFilePath).exists()) {
                    new File(outputFilePath).delete();
                }
            } catch (Exception e) {
                onFinishMessage("Can't Process the file for now!");
                e.printStackTrace();
            }
        }
        if (copying) {
            onFinishMessage("Saving process cancelled");
            handleCopyCancellation();
            Log.d(logTag, "handleCancellation: cancelling file copying");
        } else if (converting) {
            converting = false;
            if (converter.isInitialized()) {
                converter.cancelConversion();
            }
            if (saving) {
                Log.d(logTag, "handleCancellation: isConverting");
                onFinishMessage("Saving process cancelled");
                String currentOutputUriStr = AppState.currentOutputUri;
                if (currentOutputUriStr != null) {
                    DocumentFile document1 = DocumentFile.fromSingleUri(appContext, Uri.parse(currentOutputUriStr));
                    document1.delete();
                }
                File file = new File(outputVideoPath);
                if (file.exists()) {
                    file.delete();
                    Log.d(logTag, "handleCancellation: deleted partially converted video file");
                }
            } else {
                onFinishMessage("Process cancelled");
                resetDisplay();
            }
            Log.d(logTag, "handleCancellation: cancelling ffmpeg conversion");
        }
        else if (denoising && audioExtracted && !saving) {
            Log.d(logTag, "handleCancellation: isDenoising && isExtracted");
            progressHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onFinishMessage("Video denoising cancelled");
                    monitoring = false;
                    audioProcessor.setInterrupted(true);
                    audioProcessor.setRunningStatus(false);
                    if (JalleRiaHelper.isFlagEnabled(getHostActivity())) {
                        JalleRiaHelper.putIntPref(
                                "processing_running_status",
                                0,
                                getHostActivity());
                    }
                    resetProcessing();
                    if (audioProcessor.getOutputName().equals(getString(R.string.denoising_process_name))) {
                        inputFile = null;
                        setDisplayName("Sample Noise File");
                    }
                }
            }, 200);
        }
        else {
            sampleAudioProcessor.setInterrupted(true);
            sampleAudioProcessor.setRunningStatus(false);
            onFinishMessage("Process cancelled");
        }

        // A cancelled save also deletes the SAF output document here, even if the conversion
        // branch above already tried.
        String currentOutputUriStr = AppState.currentOutputUri;
        if (saving && currentOutputUriStr != null) {
            DocumentFile document3 = DocumentFile.fromSingleUri(appContext, Uri.parse(currentOutputUriStr));
            Log.d(logTag, "run:savesave " + document3.getName() + " " + AppState.currentOutputUri);
            document3.delete();
        }
    }

    /**
     * Starts a fresh job: flags and stored statuses are cleared before the new URI and name are
     * stored, so no state from the last input reaches the probe. If the first processVideoInput
     * throws, the same steps run a second time.
     */
    public void handleVideoInput(Uri inputVideoUri, String displayName) {
        resetFlags();
        clearPreferences();
        videoUri = inputVideoUri;
        videoName = displayName;
        super.setMediaUri(inputVideoUri);
        pausePlayback();
        Log.d(logTag, "handleVideoFileInput: " + videoUri);
        JalleRiaHelper.putStringPref("INPUT_FILE_NAME", displayName, appContext);
        JalleRiaHelper.putStringPref("input_file_uri_key", inputVideoUri.toString(), appContext);
        inputFileName = JalleRiaHelper.getStringPref("INPUT_FILE_NAME", appContext);
        Log.d(logTag, "handleVideoFileInput: " + videoUri);
        setDisplayName(inputFileName);
        progressFragment.setTitleText(inputFileName);
        Log.d(logTag, "handleVideoFileInput: " + videoUri);
        progressController.notification.setTitle("Processing: " + inputFileName);
        Log.d(logTag, "handleVideoFileInput: " + videoUri);
        try {
            processVideoInput();
            currentInputUri = videoUri;
            audioProcessor.inBackground = true;
        } catch (Exception e) {
            Log.e(logTag, "handleVideoFileInput: ", e);
            processVideoInput();
            currentInputUri = videoUri;
            audioProcessor.inBackground = true;
        }
    }

    @Override
    public void onFailed(String message) {
        converting = false;
        Log.d(logTag, "processFailureMessage: 12" + message);
        // A cancelled conversion still reports a failure. jobCancelled is set in onDone so that
        // report is dropped instead of showing a second error.
        if (jobCancelled) {
            return;
        }
        if (!inputReady) {
            String audioCodec = VideoProcessor.getAudioFileExtension(message);
            updateDuration(message);
            parseRotation(message);

            // Both processors get the channel count parsed from the report, 1 for mono and 2
            // otherwise.
            audioProcessor.setAudioChannels(getChannelCount(message));
            sampleAudioProcessor.setAudioChannels(getChannelCount(message));

            if (audioCodec != null) {
                inputReady = true;
                setInputFile(audioCodec);
                extractAudio();
            } else {
                ProcessAnalyticsLogger.INSTANCE.logFailed(requireContext(), "DENOISE_VIDEO");
                hideProgress();
                hasAudioStream = false;
                setDisplayName("Sample Noise File");
                JalleRiaHelper.putIntPref(
                        "video_processing_running_status",
                        0,
                        getContext());
                DialogHelper.showMessage(
                        getContext(),
                        getContext().getString(R.string.error_message_no_audio_found));
                videoUri = null;
                currentInputUri = null;
            }
        } else {
            // A failed extraction or merge deletes the partial merged output. The message goes
            // into the open progress dialog, or into a separate message dialog when none is
            // showing.
            if (!saving) {
                ProcessAnalyticsLogger.INSTANCE.logFailed(requireContext(), "DENOISE_VIDEO");
                try {
                    File file = new File(outputFilePath);
                    if (file.exists()) {
                        file.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(progressFragment != null && progressFragment.getDialog() != null && progressFragment.getDialog().isShowing()){
                    String failedMessage = JalleRiaHelper.getStringPref("is_video_denoise_process", getContext()) + " Failed!";
                    Log.d(logTag, "processFailureMessage: 13");
                    if (message != null && message.contains("No space left on device")) {
                        failedMessage = failedMessage + "\n\n" + getContext().getString(R.string.low_space_error_msg);
                    }
                   onFinishMessage(failedMessage);
                }else {
                    String failedMessage = JalleRiaHelper.getStringPref("is_video_denoise_process", getContext()) + " Failed!";
                    Log.d(logTag, "processFailureMessage: 14");
                    if (message != null && message.contains("No space left on device")) {
                        failedMessage = failedMessage + "\n\n" + getContext().getString(R.string.low_space_error_msg);
                    }
                    DialogHelper.showMessage(
                            getContext(),
                            failedMessage);
                }
                JalleRiaHelper.putIntPref(
                        "video_processing_running_status",
                        0,
                        getContext());
            } else {
                // A failed save also sets the interrupted status, in addition to clearing the
                // running status.
                ProcessAnalyticsLogger.INSTANCE.logFailed(requireContext(), "DENOISE_VIDEO");
                saving = false;
                Toast.makeText(getContext(), "Failed to process the file", Toast.LENGTH_SHORT).show();
                if(progressFragment != null && progressFragment.getDialog() != null &&progressFragment.getDialog().isShowing()){
                    Log.d(logTag, "processFailureMessage: 11");
                    String failedMessage = JalleRiaHelper.getStringPref("is_video_denoise_process", getContext()) + " Failed!";
                    if (message != null && message.contains("No space left on device")) {
                        failedMessage = failedMessage + "\n\n" + getContext().getString(R.string.low_space_error_msg);
                    }
                    onFinishMessage(failedMessage);
                }else {
                    String failedMessage = JalleRiaHelper.getStringPref("is_video_denoise_process", getContext()) + " Failed!";
                    Log.d(logTag, "processFailureMessage: 12");
                    if (message != null && message.contains("No space left on device")) {
                        failedMessage = failedMessage + "\n\n" + getContext().getString(R.string.low_space_error_msg);
                    }
                    DialogHelper.showMessage(
                            getContext(),
                            failedMessage);
                }
                JalleRiaHelper.putIntPref(
                        "video_processing_interrupted_status",
                        1,
                        getContext());
                JalleRiaHelper.putIntPref(
                        "video_processing_running_status",
                        0,
                        getContext());
            }
        }
    }

    /**
     * Must be called before any processing. The context is cast to Activity for the converter, so
     * a plain context fails here. progressHandler uses the calling thread's looper, and the
     * progress controller gets the duration known at this moment. The converter is wired to the
     * response handler before it is initialized.
     */
    public void initialize(Context context) {
        inputReady = false;
        converter = new FFmpegConverter((Activity) context, context);
        progressFragment = new ProgressDialogFragment();
        progressFragment.setCancelListener(this);
        progressHandler = new Handler();
        progressController = new FfmpegTask(
                progressHandler,
                context,
                DenoiseVideoFragment.this,
                this,
                toLong(durationSeconds));
        audioProcessor = new AudioProcessor(context, progressHandler, this);
        appContext = context;
        fragmentContext = getContext();
        waitDialog = createProgressDialog(appContext, "Please Wait...");
        mainHandler = new Handler(Looper.getMainLooper());
        configureConverter();
        startConverter();
    }

    @Override
    public void onStatus(String message) {
        Log.d(logTag, "setMessage: " + message);
        progressFragment.setMessage(message);
    }

    /**
     * Finish text appears only in a showing dialog, otherwise the dialog is dismissed. Any message
     * containing "failed" in any case adds a report button, for example "Audio merging Failed!",
     * unless it carries the low-space text.
     */
    @Override
    public void onFinishMessage(String message) {
        if (progressFragment.getDialog() != null && progressFragment.getDialog().isShowing()) {
            progressFragment.showFinishMessage(message);
            Log.d(logTag, "showProgressFinishController: " + message);
            if (message != null && message.contains(getContext().getString(R.string.low_space_error_msg))) {
                return;
            }
            if (message != null
                    && message.toLowerCase().contains("failed")
            ) {
                progressFragment.showReportButton();
            }
        } else {
            hideProgress();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Observing the user type keeps the ad area in step with subscription changes while this
        // fragment lives.
        User.userType.observe(this, (type) -> onUserTypeChanged(type));
        rewardedAdManager = new RewardedAdManager();
        rewardedAdManager.attach(getContext(), this, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        rewardedAdManager.unregisterLifecycle(this);
    }

    /**
     * Pending notifications are cleared. When is_processing_video is 1, a stored finished result
     * is shown once and its flag reset. A job still marked running with nothing active is reported
     * as failed and its running flag cleared.
     */
    @Override
    public void onResume() {
        super.onResume();
        audioProcessor.notifier.cancelAll();
        if (JalleRiaHelper.getIntPref("is_processing_video", getContext()) == 1) {
            // Needs finish status 1, an existing output WAV and running status 0, so a result is
            // shown only after the job is over.
            if (JalleRiaHelper.getIntPref("video_processing_finish_status", getContext()) == 1
                    && new File(AppConstants.outputWavPath).exists()
                    && JalleRiaHelper.getIntPref("video_processing_running_status", getContext()) == 0) {
                if (progressFragment != null && progressFragment.getDialog() != null && progressFragment.getDialog().isShowing()) {
                    onFinishMessage(JalleRiaHelper.getStringPref("video_processing_msg_status", getContext()));
                    Log.d(logTag, "onResume: showProgressFinishController");
                } else {
                    DialogHelper.showMessage(
                            getContext(),
                            JalleRiaHelper.getStringPref("video_processing_msg_status", getContext()));
                    Log.d(logTag, "onResume: Utils.showMsgInCustomDialogAndWaitForForeground && msg = " + JalleRiaHelper.getStringPref("video_processing_msg_status", getContext()));
                }
                JalleRiaHelper.putIntPref(
                        "video_processing_finish_status",
                        0,
                        getContext());
            }
            if (JalleRiaHelper.getIntPref("video_processing_running_status", getContext()) == 1) {
                // A job counts as alive if either processor is running or this instance is
                // converting or copying; otherwise the running mark is stale.
                if (audioProcessor.isRunning() || converting || sampleAudioProcessor.isRunning() || copying) {
                    showProgressDialog();
                } else {
                    Log.d(logTag, "onResume: ProcessFailedIsCalled");
                    ProcessAnalyticsLogger analyticsLogger = ProcessAnalyticsLogger.INSTANCE;
                    String stage = JalleRiaHelper.getStringPref("is_video_denoise_process", getContext());
                    DialogHelper.showMessage(
                            getContext(),
                            stage + "Failed.\nPlease retry!");
                    JalleRiaHelper.putIntPref(
                            "video_processing_running_status",
                            0,
                            getContext());
                    // The stage label written by each step picks the analytics event: the two
                    // saves have their own, every other stage (or none) is the denoise's. "Video
                    // denoising" also clears the temp recordings.
                    if ("Video conversion".equals(stage)) {
                        analyticsLogger.logFailed(requireContext(), "DENOISE_VIDEO_SAVE");
                    } else if (getString(R.string.saving_audio_process_name).equals(stage)) {
                        analyticsLogger.logFailed(requireContext(), "DENOISE_VIDEO_SAVE_AUDIO_FORMAT");
                    } else {
                        analyticsLogger.logFailed(requireContext(), "DENOISE_VIDEO");
                        if ("Video denoising".equals(stage)) resetDisplay();
                    }
                }
            } else {
                JalleRiaHelper.getIntPref("video_processing_running_status", getContext());
            }
        }
    }

    /**
     * The text between "Audio:" and the next newline (char 10) decides the count. For example,
     * "Audio: aac, 44100 Hz, mono" gives 1, and anything without "mono" gives 2. Any exception,
     * such as bad indices, also gives 2.
     */
    public int getChannelCount(String raw) {
        try {
            int index = raw.indexOf("Audio:");
            int fromIndex = raw.indexOf(10, index);
            String data = raw.substring(index + 6, fromIndex).toLowerCase();
            if (data.contains("mono")) {
                return 1;
            }
            data.contains("stereo");
            return 2;
        } catch (Exception e) {
            return 2;
        }
    }

    /**
     * Called from the monitor thread once the denoise finishes. The video from videoUri is
     * combined with the denoised WAV path stored under "rnnoise_noiseless_wav_path", using an
     * encoder chosen from inputExtension. Its completion reaches the second onCompleted branch. An
     * exception only hides the dialog.
     */
    public void mergeAudio() {
        setOutputVideoFile();
        progressHandler.post(() -> showMerging());
        progressController.setTaskLabel("Merging audio");
        JalleRiaHelper.putStringPref(
                "is_video_denoise_process",
                "Audio merging",
                getContext());
        try {
            converting = true;
            converter.executeCommand(buildAudioMergeCommand(
                    videoUri,
                    outputFilePath,
                    JalleRiaHelper.getStringPref("rnnoise_noiseless_wav_path", appContext),
                    getAudioEncoder(inputExtension),
                    getContext()));
        } catch (Exception e) {
            e.printStackTrace();
            hideProgress();
        }
    }

    /**
     * When the requested output format equals the source extension, for example "mp4" for
     * "clip.mp4", the merged file is copied on a new thread to rootDir/Denoised_clip.mp4. Any
     * other format goes through saveVideoDenoised.
     */
    public void saveDenoisedVideo(View view) {
        showProgressDialog();
        if (getOutputPath().equals(videoName.substring(videoName.lastIndexOf('.') + 1))) {
            File processedVideo = new File(outputFilePath);
            String savePath = AppConstants.rootDir + "/Denoised_" + inputFileName;
            savedFilePath = savePath;
            cancelled = false;
            if (processedVideo.exists()) {
                Thread copyThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        DenoiseVideoFragment.this.copyFile(
                                DenoiseVideoFragment.this.outputFilePath,
                                savePath);
                    }
                });
                copyThread.start();
            } else {
                hideProgress();
                Toast.makeText(getContext(), "No Processed files not found", Toast.LENGTH_SHORT).show();
            }
        } else { //converting the denoised video to the given format and saving it
            saveVideoDenoised(getOutputPath());
        }
    }

    /**
     * Only the FREE type gets ads. Any earlier loader is destroyed before a new one is built, so
     * one native ad loader is attached to the dialog's root view at a time.
     */
    public void showAdsIfFree() {
        if (User.userType.getValue() == User.Type.FREE) {
            progressHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        progressFragment.setAdContainerVisibility(View.VISIBLE);
                        if (adLoader != null) {
                            adLoader.destroy();
                        }
                        adLoader = new AdLoader(appContext, (LinearLayout) progressFragment.getRootView(), DenoiseVideoFragment.this);
                        adLoader.loadNative();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            progressFragment.setAdContainerVisibility(View.GONE);
        }

    }

    /**
     * Saves by conversion into the given format, even when it matches the source extension.
     */
    public void saveWithFormat(String format) {
        showProgressDialog();
        progressFragment.setMessage("Saving File...");
        Log.d(logTag, "saveDenoisedVideo:saving " + format);
        saveVideoDenoised(format);
    }

    public void setDisplayName(String name) {
    }

    protected void setAnalyticsEvent(String eventName) {
        this.analyticsEventName = eventName;
    }
}

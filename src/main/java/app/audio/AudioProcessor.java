/*
 * Runs the denoise and save pipelines on background threads and reports progress to an
 * ActionListener view and a status-bar notification. denoise converts the input to PCM with
 * FFmpeg, passes it to the RnnoiseProcessor tracker, converts the tracker's PCM output to WAV and
 * stores that path in a preference. saveAudio waits for an input file to become available and
 * converts it to the format given by the output path. Coordination goes mostly through static
 * fields: the FFmpeg onSuccess callback raises successCount, interrupted ends every wait loop, and
 * statusText and totalSeconds feed the progress callbacks. Worker threads poll these fields with
 * sleeps instead of blocking on results.
 */
package app.audio;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.arthenica.ffmpegkit.FFmpegKitConfig;
import com.arthenica.ffmpegkit.usecase.ExecuteBinaryResponseHandler;
import com.draranor.noice_reducer.R;
import com.draranor.noice_reducer._enum.FFmpegStatus;
import com.draranor.noice_reducer.activities.NavigationActivity;
import com.draranor.noice_reducer.bug_report.BugReporter;
import com.draranor.noice_reducer.utilities.User;

import app.analytics.ProcessAnalyticsLogger;
import app.media.MediaFileUtils;
import app.jalleria.AppFileStorage;
import app.jalleria.ui.JalleRiaFragment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class AudioProcessor implements RnnoiseProgressListener {
    /**
     * Raised only by the FFmpeg onSuccess callback and reset to 0 before each conversion a
     * pipeline waits on; the wait loops compare it with 0 or requiredSuccesses.
     */
    public static volatile int successCount;
    /**
     * How many FFmpeg successes denoise waits for after starting its WAV conversion.
     */
    public static int requiredSuccesses = 1;
    /**
     * Whole seconds of the current input, set by setTotalDurationMs; the progress percentage
     * divides the reported milliseconds by totalSeconds * 1000.
     */
    public static int totalSeconds;
    public static int statusPercent;
    /**
     * Stage label shown in view status and notification text, set by setStatus at each pipeline
     * stage.
     */
    public static String statusText;
    /**
     * Set by startConversion; saveAudio's wait loop needs it to be true.
     */
    public static Boolean conversionStarted = false;
    public static Double statusValue;
    /**
     * Read by every wait loop and by the FFmpeg progress callback, which cancels the conversion
     * when it is set; volatile because worker threads poll it.
     */
    public static volatile boolean interrupted;
    public static volatile boolean finished;

    public ProgressNotifier notifier;


    /**
     * When true, the denoise completion step leaves the notification and the view untouched.
     */
    public boolean inBackground;
    Context context;
    double progressValue;
    final List<String> supportedFormats;
    AppFileStorage pathHelper;
    private ActionListener view;
    private RnnoiseProcessor tracker;
    private FFmpegConverter ffmpeg;
    boolean running = false;
    /**
     * Supplied by the caller; view.onStatus calls from onStart, onRnnoiseProgress and convertAudio
     * are posted here.
     */
    private Handler workerHandler;
    private Handler uiHandler;
    private String outputName = "";
    /**
     * Time in epoch milliseconds at which the last progress message passed isThrottled; onStart
     * resets it.
     */
    private long lastUpdateTime = 0;
    private final int threadCount = 4;
    private final int maxWaitSeconds = 30;
    private int channelCount = 2;
    /**
     * Static, so it is shared by all instances; when it is false, convertAudio posts its own
     * status update before starting FFmpeg.
     */
    private static boolean showProgressUpdates = true;
    private static int lastTotalSeconds;
    long startTime;

    /**
     * Of the three values, only statusText is read within this class; statusPercent and
     * statusValue are public static fields.
     */
    public static void setStatus(int percent, double value, String message) {
        statusPercent = percent;
        statusValue = value;
        statusText = message;
    }

    /**
     * Returns false, starting nothing, when the input file is missing. Otherwise process2 runs on
     * a new thread. A result of 0 without interruption raises the tracker progress by one, and
     * denoise waits for that; any other result is reported to the view as a failure, whose
     * handling interrupts the job.
     */
    private boolean startWatcher(final String inputPath, final String outputPath) {
        File rnnoiseOutput = new File(inputPath);

        if (!rnnoiseOutput.exists()) {
            return false;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                int result = tracker.process2(inputPath, outputPath);
                while (result == -99 && !interrupted) {
                    try {
                        Thread.sleep(100);

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (result == 0 && !interrupted) {
                    // Moves progress from 0, where startDenoise reset it, to 1, the value denoise
                    // polls for.
                    tracker.setProgress(tracker.getProgress() + 1);
                } else if (!interrupted) {
                    view.onMessage("rnnoise failed: " + result);
                }
            }
        }).start();

        return true;
    }

    /**
     * Also zeroes progressValue, so each stage change restarts that value.
     */
    private void setShowProgress(boolean b) {
        showProgressUpdates = b;
        setProgressValue(0);
    }

    /**
     * Resets tracker progress to 0 first, so denoise's wait for progress 1 ends only on this run's
     * result. Returns false for a null input or when startWatcher finds no input file.
     */
    private boolean startDenoise(String inputPath, String rnNoiseOutputPath) {
        if (inputPath == null) return false;
        tracker.setProgress(0);
        tracker.monitorProgress(inputPath, rnNoiseOutputPath);

        if (!startWatcher(inputPath, rnNoiseOutputPath)) {
            return false;
        }

        return true;
    }

    /**
     * True only when executeCommand returns the CONVERSION_OK code and the converter no longer
     * reports running; ffmpegLocation is used only for logging.
     */
    private boolean executeFFmpeg(String[] command, String ffmpegLocation) {

        Log.d("_Processor", "executeFFmpegCommandcalledforthis: " + ffmpegLocation + " " + Arrays.toString(command));
        return ffmpeg.executeCommand(command) == FFmpegStatus.CONVERSION_OK.getValue() && !ffmpeg.isRunning();
    }

    /**
     * Places rnnoise_output.wav beside the given file: /tmp/a/rnnoise_output.pcm gives
     * /tmp/a/rnnoise_output.wav.
     */
    private String rnnoisePath(String pcmInputLocation) {
        return new File(pcmInputLocation).getParent() + File.separator + "rnnoise_output.wav";
    }

    /**
     * context must be an Activity, because the converter is built with a cast and the callbacks
     * call isFinishing on it. The response handler is set before initFFmpeg, and the tracker
     * reports back through onRnnoiseProgress.
     */
    public AudioProcessor(Context context, Handler workerHandler, ActionListener view) {

        supportedFormats = Arrays.asList("mp3", "wav", "aac", "wma", "amr", "flac", "ogg");
        pathHelper = new AppFileStorage();
        this.context = context;
        this.workerHandler = workerHandler;
        this.view = view;
        ffmpeg = new FFmpegConverter((Activity) this.context, this.context);

        setupFFmpegHandler();

        this.tracker = new RnnoiseProcessor(AudioProcessor.this.workerHandler);
        tracker.setListener(this);

        // Free users get a different notification channel id; the other notifier settings are the
        // same.
        User.Type userType = User.userType.getValue();
        if (userType == User.Type.FREE) {
            notifier = new ProgressNotifier(this.context, this.context.getString(R.string.notification_channel_progress),
                    true, NavigationActivity.class, R.drawable.ic_inverse_push_notification);
        } else {
            notifier = new ProgressNotifier(this.context, this.context.getString(R.string.notification_channel_progress_paid),
                    true, NavigationActivity.class, R.drawable.ic_inverse_push_notification);
        }

        uiHandler = new Handler(Looper.getMainLooper());
        initFFmpeg();
    }

    public static String getSafPath(String inputPath, Context context) {
        Log.d("SAF_DEBUG", "getSafPathForRead: 1");
        return FFmpegKitConfig.getSafParameterForRead(context, Uri.parse(inputPath));
    }

    /**
     * Returns true at most once per threshold milliseconds and restarts the window when it does.
     * Example: with threshold 300 and the last update at 1000, a call at 1200 returns false, and a
     * call at 1300 returns true and stores 1300. If the clock moved back below the stored time,
     * the stored time is lowered so updates can resume.
     */
    private boolean isThrottled(int threshold) {
        long phoneTime = System.currentTimeMillis();
        if (phoneTime - lastUpdateTime >= threshold) {
            lastUpdateTime = phoneTime;
            return true;
        } else if (lastUpdateTime > phoneTime) {
            lastUpdateTime = phoneTime;
        }
        return false;
    }

    /**
     * Only interrupts the tracker; the static flags and the FFmpeg converter keep their state.
     */
    public void release() {
        tracker.interrupt();
    }


    public void initFFmpeg() {
        ffmpeg.initialize();
    }

    public void setAudioChannels(int channels) {
        Log.d("_Processor", "setAudioChannelCount: " + channels);
        // Any value other than 1 is stored as 2.
        this.channelCount = channels == 1 ? 1 : 2;
    }

    public void setOutputName(String outputName) {
        this.outputName = outputName;
    }

    public void setProgressValue(int randomProgress) {
        this.progressValue = randomProgress;
    }

    public void setupFFmpegHandler() {
        Log.d("_Processor", "setFFmpegExecuteBinaryResponseHandler: set handler ");
        ffmpeg.setResponseHandler(new ExecuteBinaryResponseHandler() {
            @Override
            public void onFailure(String s) {
                Log.d("_Processor", "onFailure: " + s);
                view.onMessage(s);
                try {
                    // Any exception from the bug reporter is caught and ignored, so the failure
                    // callback still completes.
                    BugReporter.getInstance().setErrorMessage2(s);
                } catch (Exception e) {
                }

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onProgress(String message) {


                // Cancels the conversion on the first progress message after interruption; the
                // message is still handled below.
                if (interrupted) {
                    cancelFFmpeg();
                }


                // Messages that arrive within 300 ms of the last accepted one are dropped.
                if (isThrottled(300)) {
                    Log.d("MyTest", "onProgress: " + message);
                    // Example: message "45000 ..." with totalSeconds 90 gives 45000 / 90000 * 100
                    // = 50%, and results are clamped to 0..100. A first token that is not an
                    // integer throws NumberFormatException here.
                    if (message != null && !message.trim().isEmpty()) {
                        // the first token of the message is the processed time in milliseconds
                        final int percent = Math.max(0, Math.min(100, Math.round((float) (((Integer.parseInt(message.split(" ")[0])) / (totalSeconds * 1000.0)) * 100))));


                        // The view update is posted to the main thread, while the notification is
                        // updated at once without posting.
                        if (!((Activity) context).isFinishing()) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d("audio_saving_percantage", "run: " + percent);
                                    view.onStatus(statusText + "\n" + percent + "%\n");
                                }
                            });
                            notifier.updateNotification(statusText + ":" + percent + "%\n", true);
                        }

                    } else {

                        // Without a time token only the stage label is shown, and view.onStatus is
                        // called here directly rather than posted.
                        if (!((Activity) context).isFinishing()) {
                            view.onStatus(statusText + "\n");
                            Log.d("audioSaver", "onProgress: " + statusText);
                            notifier.updateNotification(statusText, true);
                        }
                    }
                }

            }

            @Override
            public void onStart() {
                // Resets both clocks, so throttling starts fresh for each conversion.
                startTime = System.currentTimeMillis();
                lastUpdateTime = System.currentTimeMillis();
                workerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!((Activity) context).isFinishing()) {
                            if (showProgressUpdates) {
                                Log.d("audioSaver", "onProgress: updateFFmpegProgress");
                                view.onStatus(statusText);
                            } else {
                                Log.d("audioSaver", "onProgress: !updateFFmpegProgress");
                            }


                            view.onStatus(statusText);
                        }
                    }
                });

            }

            @Override
            public void onSuccess(String message) {
                Log.d("_Processor", "onSuccess: " + message);
                // The wait loops in denoise and saveAudio end on this increment.
                successCount++;
            }
        });
    }

    /**
     * Integer division drops the remainder: 90500 ms gives 90 seconds.
     */
    public void setTotalDurationMs(int duration) {
        totalSeconds = duration / 1000;
    }

    public void updateNotificationTitle(String title) {
        notifier.setTitle(title);
    }

    /**
     * Each of these setters stores the state in its field and also writes it as a 0/1 int
     * preference through JalleRiaHelper.
     */
    public void setFinishStatus(boolean status) {
        finished = status;
        JalleRiaHelper.putIntPref("processing_finish_status", finished ? 1 : 0, context);
    }

    public void setRunningStatus(boolean status) {
        running = status;
        JalleRiaHelper.putIntPref("processing_running_status", running ? 1 : 0, context);
    }

    /**
     * Writes two preference keys, one for audio and one for video processing.
     */
    public void setInterrupted(boolean isCanceled) {
        interrupted = isCanceled;
        JalleRiaHelper.putIntPref("processing_interrupted_status", interrupted ? 1 : 0, context);
        JalleRiaHelper.putIntPref("video_processing_interrupted_status", interrupted ? 1 : 0, context);
    }

    /**
     * Called by the tracker; the update is posted to workerHandler, and nothing is posted once the
     * activity is finishing.
     */
    @Override
    public void onRnnoiseProgress(final String message) {
        if (!((Activity) context).isFinishing())
            workerHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.d("audioSaver", "onProgress: RnnoiseProgress");
                    view.onStatus(statusText + "\n" + message);
                    notifier.updateNotification(statusText + ": " + message, true);
                }
            });
    }

    public void cancelFFmpeg() {
        ffmpeg.cancelConversion();
    }

    /**
     * Starts noise reduction on a new thread and returns at once; the caller learns of progress
     * and completion only through the view, the notification and the status flags. The flags are
     * reset on the caller's thread, so isRunning is already true when this returns.
     */
    public void denoise(final String inputPath, final String outputName) {
        setInterrupted(false);
        setFinishStatus(false);
        setRunningStatus(true);

        if (!inBackground) {
            notifier.setTitle("Processing: " + outputName);
        } else {
            notifier.setTitle("Processing: " + outputName);
        }
        startTime = System.currentTimeMillis();
        lastTotalSeconds = totalSeconds;
        ffmpeg.release();
        new Thread(new Runnable() {
            @Override
            public void run() {

                setShowProgress(false);
                setStatus(0, 0, "Pre-Processing Audio..");
                // Reset before the first conversion, so the wait below counts only this job's
                // success.
                AudioProcessor.successCount = 0;
                startTime = System.currentTimeMillis();

                String inputPath2 = inputPath;
                String outputType = "pcm";
                String outputNameWithType = "input." + outputType;
                String outputPath = pathHelper.tempFilePath(context, outputNameWithType);
                String inputType;
                // A content URI has no usable extension, so the type comes from the outputName
                // parameter, which hides the field of the same name; "song.MP3" gives mp3.
                if (inputPath.contains("content://")) {
                    inputPath2 = getSafPath(inputPath, context);
                    inputType = outputName.substring(outputName.lastIndexOf('.') + 1).toLowerCase();
                } else {
                    inputType = inputPath2.substring(inputPath2.lastIndexOf('.') + 1).toLowerCase();
                }

                Log.d("_Processor", "ffmpegLocation: " + inputPath2 + " " + outputPath + " " + inputType + " " + outputType);
                // When the conversion fails to start, only the running flag is cleared and
                // finished stays false.
                if (!convertAudio(inputPath2, outputPath, inputType, outputType)) {
                    setRunningStatus(false);
                    return;
                }

                // Polls every 500 ms until the PCM file exists and FFmpeg has reported success,
                // and returns if the job is interrupted.
                while (true) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if ((new File(outputPath).exists()) && successCount != 0) {
                        break;
                    }

                    if (interrupted) {
                        return;
                    }
                }

                if (interrupted) {
                    return;
                }

                if ((new File(outputPath).exists()) && successCount != 0) {
                    long totalFFmpegMobile = System.currentTimeMillis();
                    setShowProgress(false);

                    if (interrupted) {
                        return;
                    }

                    String rnnoiseOutputType = "pcm";
                    String rnnoiseOutputPath = pathHelper.rnnoiseOutputPath(context, "rnnoise_output.pcm");
                    setStatus(15, 80, "Denoising..");
                    setShowProgress(true);
                    startTime = System.currentTimeMillis();

                    boolean rnnoiseStarted = startDenoise(outputPath, rnnoiseOutputPath);

                    if (rnnoiseStarted) {
                        Log.d("_Processor", "run: DenoisingProcessStarted   " + outputPath + " " + rnnoiseOutputPath);
                        // Waits for the watcher thread to raise tracker progress to 1.
                        while (true) {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            if (interrupted) {
                                break;
                            }
                            if (tracker.getProgress() == 1) break;
                        }

                        if (interrupted) {
                            return;
                        }
                        long totalRnnoise = System.currentTimeMillis() - startTime;

                        // Deletes the intermediate PCM input once denoising has completed.
                        MediaFileUtils.deleteFile(outputPath);

                        setStatus(95, 0, "Finishing Noise Reduction..");
                        setShowProgress(false);

                        String wavOutputPath = rnnoisePath(rnnoiseOutputPath);
                        // Reset so the next wait counts only the WAV conversion's success.
                        successCount = 0;
                        boolean ffmpegSuccess = convertAudio(rnnoiseOutputPath, wavOutputPath, rnnoiseOutputType, "wav");

                        if (!ffmpegSuccess) {
                            setRunningStatus(false);
                            return;
                        }

                        while (!interrupted && successCount != requiredSuccesses) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        if (interrupted) {
                            return;
                        }
                        setStatus(95, 5, "Converting to Readable Audio..");
                        setShowProgress(true);

                        while (!interrupted && successCount == 0) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        if (interrupted) {
                            return;
                        }

                        // Records the denoised WAV path as a string preference.
                        JalleRiaHelper.putStringPref("rnnoise_noiseless_wav_path", wavOutputPath, context);

                        // The completion UI runs 100 ms later on workerHandler; in background mode
                        // neither the notification nor the view is updated there.
                        workerHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                if (!inBackground) {
                                    notifier.setTitle("Processing Finished!");
                                    notifier.updateNotification("click here to open the app", true);
                                }
                                if (!((Activity) context).isFinishing())
                                    if (!inBackground) {
                                        ProcessAnalyticsLogger.INSTANCE.logSucceeded(context, "DENOISE_AUDIO");
                                        view.onFinishMessage("Processing Finished!");
                                        view.onStatus("");
                                    }
                            }
                        }, 100);

                        // If JalleRiaHelper.isFlagEnabled returns true, the stored finish status
                        // goes back to 0 right after being written as 1, while the finished field
                        // stays true.
                        setFinishStatus(true);
                        if (JalleRiaHelper.isFlagEnabled(context)) {
                            JalleRiaHelper.putIntPref("processing_finish_status", 0, context);
                        }

                        long endTime = System.currentTimeMillis();

                        long totalTime1 = endTime - startTime;
                    }

                    // Reached both after success and when startDenoise returned false.
                    setRunningStatus(false);
                }

            }
        }).start();
    }

    /**
     * Converts inputPath to outputPath on a new thread once the input is available. extension only
     * labels the status; startConversion takes the conversion types from the two paths' suffixes.
     */
    public void saveAudio(final String inputPath, final String outputPath, final String extension) {

        Log.d("_Processor", "savingProcessInThread: " + inputPath + " " + outputPath + " " + extension);
        setInterrupted(false);
        setFinishStatus(false);
        setRunningStatus(true);

        notifier.setTitle("Saving: " + JalleRiaFragment.audioInputFileName);
        startTime = System.currentTimeMillis();
        lastTotalSeconds = totalSeconds;
        new Thread(new Runnable() {
            @Override
            public void run() {
                setShowProgress(true);

                String filePath = inputPath;

                // Polls every 300 ms until the input file is available or the job is interrupted.
                do {
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } while (!MediaFileUtils.isFileAvailable(filePath) && !interrupted);

                if (MediaFileUtils.isFileAvailable(filePath) && !interrupted) {
                    String outputPath2 = outputPath;
                    // A content URI output is replaced by a SAF write parameter before the
                    // conversion.
                    if (outputPath.contains("content://")) {
                        outputPath2 = JalleRiaHelper.getSafWriteParameter(outputPath, context);
                    }

                    setShowProgress(true);
                    setStatus(10, 20, "Converting To " + extension + "..");
                    // Duration in milliseconds divided by 1000: 125400 gives 125.
                    lastTotalSeconds = JalleRiaHelper.getMediaDuration(context, new File(filePath)) / (1000);
                    startConversion(filePath, outputPath2);

                    // conversionStarted is set by startConversion right after spawning and is
                    // never reset in this class. The loop also waits for the conversion's onSuccess.
                    do {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } while ((!conversionStarted || successCount == 0) && !interrupted);
                    lastTotalSeconds = totalSeconds;

                    // On interruption both the input and the partial output are deleted.
                    if (interrupted) {
                        Log.d("SavingAudioFileBug", "deleteing files ");
                        MediaFileUtils.deleteFile(filePath);
                        MediaFileUtils.deleteFile(outputPath2);
                        return;
                    }
                    setShowProgress(true);
                    Log.d("SavingAudioFileBug", "deleteing files ");
                    // Refreshes the history file and duration lists after saving.
                    AudioHistoryAdapter.loadDurations((Activity) context, context);

                    setRunningStatus(false);
                    setFinishStatus(true);
                } else {
                    // Reached on interruption or when the input never became available; the input
                    // file is deleted.
                    MediaFileUtils.deleteFile(filePath);
                }
            }
        }).start();
    }

    /**
     * Builds the FFmpeg command from the two extensions and paths and returns executeFFmpeg's
     * result. An empty command sends a failure message to the view and returns false. Completion
     * is signalled separately, through onSuccess raising successCount.
     */
    public boolean convertAudio(String inputPath, String outputPath, final String inputExtension, final String outputExtension) {

        Log.d("_Processor", "ffmpegConvertAudioTo: " + inputPath + " " + outputPath + " " + inputExtension + " " + outputExtension);


        String[] command = ffmpeg.buildConvertCommand(inputExtension, outputExtension,
                inputPath, outputPath);
        Log.d("_Processor", "ffmpegConvertAudioTo: " + Arrays.toString(command));
        if (command.length != 0) {
            if (!showProgressUpdates) {
                workerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!((Activity) context).isFinishing()) {
                            Log.d("audioSaver", "onProgress: ffmpeg-Conversion");
                            view.onStatus(statusText);
                            notifier.updateNotification(statusText, true);
                        }
                    }
                });
            }

            return executeFFmpeg(command, inputPath);
        } else {
            Log.d("_Processor", "ffmpegConvertAudioTolength: " + command.length);
            view.onMessage("Denoising Failed...!\n" + "Please try again");
            return false;
        }

    }

    /**
     * successCount is reset before the helper thread starts, and conversionStarted is set right
     * after without waiting for FFmpeg. The helper posts the conversion to the UI thread through
     * runOnUiThread, then sleeps 3 seconds before ending. Types keep their case: /a/b.WAV to
     * /c/d.mp3 gives WAV and mp3, unlike denoise, which lowercases.
     */
    public void startConversion(String inputPath, String outputPath) {
        successCount = 0;
        Runnable r = new Runnable() {
            @Override
            public void run() {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String inputType = inputPath.substring(inputPath.lastIndexOf('.') + 1);
                        String outputType = outputPath.substring(outputPath.lastIndexOf('.') + 1);
                        convertAudio(inputPath, outputPath, inputType, outputType);
                    }
                });
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        new Thread(r).start();
        conversionStarted = true;
    }

    public String getOutputName() {
        return outputName;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isInterrupted() {
        return interrupted;
    }

    public boolean isRunning() {
        return running;
    }
}

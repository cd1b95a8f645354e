/*
 * Runs a media job as a chain of ffmpeg stages driven by the static pair
 * ProcessingState.initialState and currentState. process() seeds initialState with EXTRACTING_INFO
 * and starts a monitor thread that, every 100 ms, launches the stage in initialState whenever it
 * differs from currentState. Every stage processor is given the same response handler, whose
 * onSuccess calls advanceState to choose the next initialState, so the stages run one after
 * another: probe, then copy, extract, direct conversion or split-convert-merge, and finally
 * cleanup. ffmpeg progress lines are mapped onto a 0–100 bar using a per-stage offset and scale. A
 * failure cancels the run, clears temp files and reports through the ProcessingListener that the
 * context implements.
 */
package com.draranor.audio_video_manager.processorFactory;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.arthenica.ffmpegkit.usecase.ExecuteBinaryResponseHandler;
import com.draranor.audio_video_manager._enum.ProcessingState;

import app.media.AppState;
import app.media.AppUtils;
import app.media.MediaFileUtils;
import app.media.ffmpeg.AudioConverter;
import app.media.ffmpeg.AudioExtractor;
import app.media.ffmpeg.MediaProbe;
import app.media.ffmpeg.MediaTask;
import app.media.ffmpeg.VideoConverter;
import app.media.AppPaths;
import app.processing.MediaJob;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class MultiThreadedProcessor implements MediaTask {
    private Context context;
    private MediaProbe probeInfo;
    private MediaTask processor;
    private ProcessingListener listener;
    private Handler mainHandler;
    private boolean running;
    private ExecuteBinaryResponseHandler responseHandler;
    /**
     * Percent at which the current stage's share of the bar starts; progressScale is that share's
     * width in points, so a stage's own 0–1 fraction maps onto the overall 0–100 bar.
     */
    private int progressOffset;
    private double progressScale;
    /**
     * High-water mark for time= progress lines, so for those lines the reported percent does not
     * drop; reset to 0 in process().
     */
    private int progressMax;
    /**
     * Taken from task.getSize() read as milliseconds; updateDuration replaces both durations with
     * the probe's value.
     */
    private long durationSeconds;
    private long durationMillis;
    private MediaJob task;
    /**
     * Expected length of one split segment, used as the progress denominator while chunks are
     * converted; set by computeSplitCount.
     */
    private long chunkDurationMillis;
    /**
     * Denominator for parseProgress, set per stage by setProgressParams.
     */
    private long totalDuration;
    /**
     * Path of the audio extracted from a video; deleted when chunk conversion starts or during
     * cleanup, then set back to null.
     */
    private String tempPath;
    /**
     * Counts successful chunk conversions and is compared with AppPaths.splitCount to tell when
     * every chunk is done.
     */
    private int stepCounter = 0;
    /**
     * Set by the first handled failure; any later failure returns early, so onFinished is sent
     * once.
     */
    private boolean stopped;
    private ProcessorsFactory.ProcessorType processorType;
    /**
     * Type that steers the probe's branch in advanceState; it starts equal to processorType and
     * becomes AUDIO_CONVERTER after audio extraction.
     */
    private ProcessorsFactory.ProcessorType nextProcessorType;
    /**
     * Set when a failure arrives after the run had already stopped; passed to onFinished as its
     * timeout flag, then cleared.
     */
    private boolean notifyPending;

    public MultiThreadedProcessor(Context context, ExecuteBinaryResponseHandler responseHandler) {
        this.context = context;
    }

    /**
     * Reached only from handleFailure, which passes the failure message as the output argument.
     */
    private void finishWithOutput(String outputPath) {
        listener.onCompleting();
        listener.onFinished(notifyPending, outputPath);
        notifyPending = false;
    }

    /**
     * Builds the processor from the task's own processor type, not from nextProcessorType, and
     * hands it a new job with the same name, path, URI, format, codec and encoding.
     */
    private void startDirectConversion() {
        Log.d("MAHFUJ_FFMPEG", "--------------<< make direct conversion called >>--------------");
        ProcessorsFactory processorFactory = new ProcessorsFactory(context, responseHandler);
        processor = processorFactory.createProcessor(task.getProcessorType());
        processor.process(
                new MediaJob(
                        task.getFileName(),
                        task.getFilePath(),
                        task.getSourceUri(),
                        task.getTargetFormat(),
                        task.getCodecName(),
                        task.getEncodingType()
                )
        );
    }

    /**
     * Merges the converted chunks output000, output001 and so on into the task's file path.
     */
    private void startMerging() {
        ArrayList<String> outputPaths = getOutputPaths();
        processor = new FileMerger(context, responseHandler);
        processor.process(new MediaJob(outputPaths, task.getFilePath()));
    }

    private void logMemoryUsage() {
        Runtime rt = Runtime.getRuntime();
        // Dividing by 1048576 (2^20 bytes) gives megabytes.
        long usedMb = (rt.totalMemory() - rt.freeMemory()) / 1048576L;
        long maxHeapSizeMb = rt.maxMemory() / 1048576L;
    }

    private boolean canConvertDirectly() {
        return true; // Directly convert without splitting
    }

    /**
     * Posted to the main thread because listener callbacks are delivered there.
     */
    private void notifyFinishing() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onPrepareFinish();
            }
        });
    }

    /**
     * synchronized so two failure callbacks cannot both pass the stopped check. If running is
     * already false, notifyPending marks the late failure for onFinished. cancel() clears running,
     * which ends the monitor loop; an exception from cancel is printed and shutdown continues with
     * the status reset, the UI notice and temp file cleanup.
     */
    private synchronized void handleFailure(String message) {
        if (stopped)
            return;
        try {
            if (!running)
                notifyPending = true;
            cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        notifyStatus(ProcessingStatus.IDEAL);
        if (!stopped) {
            stopped = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finishWithOutput(message);
                }
            });
        }
        MediaFileUtils.clearTempFiles();
    }

    /**
     * Announces the start and reports PROCESSING, then runs the stage loop on its own thread so
     * the caller is not blocked.
     */
    private void startProgressMonitor() {
        listener.onStarted();
        notifyStatus(ProcessingStatus.PROCESSING);
        Thread stateHandler = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d("TAGTAG", "run: Trigger" + running + " " + ProcessingState.initialState + " " + ProcessingState.currentState);
                    // While a stage runs, currentState equals initialState and the loop only
                    // sleeps. When advanceState changes initialState, processState launches the
                    // next stage. The loop ends once initialState is IDEAL or cancel clears
                    // running. Exceptions and OutOfMemoryError are printed and end the thread.
                    while (running) {
                        if (ProcessingState.currentState != ProcessingState.initialState && ProcessingState.initialState != ProcessingState.State.IDEAL) {
                            processState();
                        } else if (ProcessingState.initialState == ProcessingState.State.IDEAL) {
                            break;
                        }
                        sleepMillis(100);
                    }
                    Log.d("THREADING", "--------------< out of the loop >---------- ");
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError outOfMemoryError) {
                    outOfMemoryError.printStackTrace();
                }
            }
        });
        stateHandler.start();
    }

    /**
     * mainHandler exists only after process() has run.
     */
    private void runOnUiThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * This one handler is passed to every stage processor, so each stage's success or failure
     * comes back here: onSuccess advances the state machine and onProgress feeds parseProgress.
     */
    private void createResponseHandler() {
        responseHandler = new ExecuteBinaryResponseHandler() {

            @Override
            public void onFailure(String s) {
                super.onFailure(s);
                Log.d("THREADING", "ffmpeg execution failed ...! " + s);
                // A failure while probing does not stop the run: the duration is read from the
                // probe and the pipeline goes on, unless the run was cancelled.
                if (ProcessingState.currentState != ProcessingState.State.EXTRACTING_INFO || !running) {
                    ProcessingState.initialState = ProcessingState.State.IDEAL;
                    handleFailure(s);
                } else {
                    updateDuration();
                    advanceState();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                Log.d("THREADING", "ffmpeg execution finished ...!");
            }

            @Override
            public void onProgress(String s) {
                super.onProgress(s);
                parseProgress(s);
                Log.d("THREADING", "ffmpeg execution in progress ...! " + s);
            }

            @Override
            public void onStart() {
                super.onStart();
                Log.d("THREADING", "ffmpeg execution started ...!");
            }

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                advanceState();
                Log.d("THREADING", "ffmpeg execution successful ...! " + s);
            }
        };
    }

    private void sleepMillis(int milisec) {
        try {
            Thread.sleep(milisec);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void notifyStatus(ProcessingStatus status) {
        if (listener != null)
            listener.onStatusChanged(status);
    }

    /**
     * Takes the probed duration in milliseconds; for example, 90500 ms gives durationSeconds 90
     * because toSeconds truncates.
     */
    private void updateDuration() {
        durationMillis = probeInfo.getDuration();
        durationSeconds = TimeUnit.MILLISECONDS.toSeconds(durationMillis);
        totalDuration = durationMillis;
    }

    /**
     * Chooses the next initialState from the stage that just ended (currentState), and the monitor
     * thread then launches it. Branches that return early call onStateChanged themselves, while
     * the others reach the shared call at the end.
     */
    private void advanceState() {
        Log.d("ProcessingType", "updateNextTask: " + nextProcessorType + " " + ProcessingState.currentState + " " + ProcessingState.initialState);
        switch (ProcessingState.currentState) {
            case EXTRACTING_INFO:
                switch (nextProcessorType) {
                    case VIDEO_TO_AUDIO:
                        String audioCodec = probeInfo.getAudioCodec();
                        String targetExtension = task.getFileExtension();
                        // Copies instead of re-encoding when the source audio codec already
                        // matches the target extension, ignoring case, or when it is aac and the
                        // target is m4a. For example, codec aac with target m4a picks
                        // COPYING_AUDIO_FROM_VIDEO, while codec mp3 with target wav picks
                        // EXTRACTING_AUDIO_FROM_VIDEO.
                        if ((audioCodec != null && audioCodec.equalsIgnoreCase(targetExtension))
                                || (audioCodec != null && audioCodec.equalsIgnoreCase("aac") && targetExtension.equalsIgnoreCase("m4a"))) {
                            ProcessingState.initialState = ProcessingState.State.COPYING_AUDIO_FROM_VIDEO;
                            onStateChanged(ProcessingState.initialState);
                            return;
                        }
                        ProcessingState.initialState = ProcessingState.State.EXTRACTING_AUDIO_FROM_VIDEO;
                        onStateChanged(ProcessingState.initialState);
                        return;
                    default:
                        // canConvertDirectly returns true, so this branch picks DIRECT_CONVERSION.
                        if (canConvertDirectly()) {
                            ProcessingState.initialState = ProcessingState.State.DIRECT_CONVERSION;
                            onStateChanged(ProcessingState.initialState);
                        } else {
                            ProcessingState.initialState = ProcessingState.State.SPLITTING_FILE;
                            onStateChanged(ProcessingState.initialState);
                        }
                        return;
                }
            case EXTRACTING_AUDIO_FROM_VIDEO:
                nextProcessorType = ProcessorsFactory.ProcessorType.AUDIO_CONVERTER;
                // The extracted file becomes the new input and is probed again. With
                // nextProcessorType set to AUDIO_CONVERTER, that second probe takes the default
                // branch. tempPath is kept so CONVERTING_FILES or FINISHING_PROCESS can delete it.
                task.setFileName((tempPath = (AppState.workDir + "extracted" + getExtension())));
                ProcessingState.initialState = ProcessingState.State.EXTRACTING_INFO;
                break;
            case COPYING_AUDIO_FROM_VIDEO:
                ProcessingState.initialState = ProcessingState.State.FINISHING_PROCESS;
                break;
            case SPLITTING_FILE:
                ProcessingState.initialState = ProcessingState.State.CONVERTING_FILES;
                break;
            case CONVERTING_FILES:
                // The state stays CONVERTING_FILES until every chunk has succeeded. Because it
                // equals currentState meanwhile, the monitor launches nothing new, and the last
                // success moves on to MERGING_FILES.
                stepCounter++;
                if (stepCounter == AppPaths.splitCount)
                    ProcessingState.initialState = ProcessingState.State.MERGING_FILES;
                break;
            case DIRECT_CONVERSION:
                ProcessingState.initialState = ProcessingState.State.FINISHING_PROCESS;
                break;
            case MERGING_FILES:
                ProcessingState.initialState = ProcessingState.State.FINISHING_PROCESS;
                break;
            case FINISHING_PROCESS:
                // IDEAL ends the monitor loop.
                ProcessingState.initialState = ProcessingState.State.IDEAL;
                notifyStatus(ProcessingStatus.IDEAL);
                break;
            case CUT_AND_CONVERT_VIDEO:
                // Counts finished chunks in the same way as CONVERTING_FILES.
                stepCounter++;
                if (stepCounter == AppPaths.splitCount)
                    ProcessingState.initialState = ProcessingState.State.MERGING_FILES;
                break;
        }
        onStateChanged(ProcessingState.initialState);
    }

    private void setProgressParams(int offset, double scale, long duration) {
        this.progressOffset = offset;
        this.progressScale = scale;
        this.totalDuration = duration;
    }

    /**
     * Turns one ffmpeg progress line into an overall percent. For time= lines, the text between
     * time= and the next space is parsed with AppUtils.parseTimestampMillis, divided by
     * totalDuration, multiplied by progressScale and added to progressOffset. For example, offset
     * 5, scale 95, totalDuration 200000 ms and time=00:01:40.00 give 100000/200000 = 0.5, then 0.5
     * × 95 = 47.5, then 5 + 47 = 52. The result is kept as a running maximum capped at 100, and
     * parse errors are printed and skipped.
     */
    private void parseProgress(String progressStatement) {
        int progressVal;
        if (progressStatement.toLowerCase().contains("time=")) {
            try {
                String time = progressStatement.substring(progressStatement.indexOf("time=") + 5, progressStatement.indexOf(' ', progressStatement.lastIndexOf("time=") + 1));
                double progressVal2 = AppUtils.parseTimestampMillis(time) / ((double) totalDuration);
                progressVal2 = Math.min(progressVal2, 100.0);
                progressVal2 *= 100;
                progressVal2 /= 100;
                progressVal2 *= progressScale;
                progressMax = Math.max(progressMax, progressOffset + (int) progressVal2);
                progressMax = Math.min(100, progressMax);
                reportPercent(progressMax);
                logMemoryUsage();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Other lines are read as a bare number in their first space-separated token, in the
            // same units as totalDuration. The percent is computed the same way but is clamped to
            // 0–100 instead of being kept as a maximum.
            String time = progressStatement.split(" ")[0];
            progressVal = Integer.parseInt(time);
            double scaledProgress = (double) progressVal / totalDuration;
            scaledProgress = Math.min(scaledProgress, 100.0);
            scaledProgress *= 100;
            scaledProgress /= 100;
            scaledProgress *= progressScale;
            progressVal = progressOffset + (int) scaledProgress;
            progressVal = Math.min(100, progressVal);
            progressVal = Math.max(0, progressVal);
            reportPercent(progressVal);
            logMemoryUsage();
        }
    }

    /**
     * Only DIRECT_CONVERSION and MERGING_FILES tell the listener that the final stage has begun.
     */
    private void onStateChanged(ProcessingState.State state) {
        switch (state) {
            case DIRECT_CONVERSION:
            case MERGING_FILES:
                if (listener != null)
                    listener.onFinalStage();
                break;
        }
    }

    /**
     * Feeds every split chunk to one processor, paired with the output chunk of the same index.
     * Both lists come from buildChunkPaths, so they line up and each has AppPaths.splitCount
     * entries.
     */
    private void startConverting() {
        // Make the processor with reference to audio or video
        processor = createConverterForSplits();
        ArrayList<String> filePaths = getSplitPaths();
        ArrayList<String> outputPaths = getOutputPaths();

        for (int i = 0; i < filePaths.size(); i++) {
            String filePath = filePaths.get(i);
            String outputPath = outputPaths.get(i);
            processor.process(new MediaJob(filePath, outputPath, task.getSourceUri(),
                    task.getTargetFormat(), task.getCodecName(), task.getEncodingType()));
        }
    }

    /**
     * Copies the audio from the input straight to the final path, so FINISHING_PROCESS follows
     * with nothing to merge.
     */
    private void startCopyingAudio() {
        processor = new AudioExtractor(context, responseHandler);
        processor.process(new MediaJob(task.getFileName(), task.getFilePath()));
    }

    /**
     * Runs on the monitor thread. Copying initialState into currentState first marks the stage as
     * launched, so the loop does not start it twice. Each case sets its share of the bar as offset
     * plus width: probe 0+1, copy 0+100, split 0+5, chunk conversion 5+90, direct conversion 5+95,
     * merge 95+5.
     */
    private void processState() {
        ProcessingState.currentState = ProcessingState.initialState;
        switch (ProcessingState.initialState) {
            case EXTRACTING_INFO:
                setProgressParams(0, 1, durationMillis);
                startExtractingInfo();
                break;
            case EXTRACTING_AUDIO_FROM_VIDEO:
                startExtractingAudio();
                break;
            case COPYING_AUDIO_FROM_VIDEO:
                setProgressParams(0, 100, durationMillis);
                startCopyingAudio();
                break;
            case SPLITTING_FILE:
                setProgressParams(0, 5, durationMillis);
                // computeSplitCount also sets AppPaths.splitCount and chunkDurationMillis, which
                // the later path lists and chunk progress depend on.
                int approxDuration = computeSplitCount((int) durationSeconds);
                startSplitting(task.getFileName(), AppState.workDir, approxDuration);
                break;
            case CONVERTING_FILES:
                AppUtils.deleteFile(tempPath);
                setProgressParams(5, 90, chunkDurationMillis);
                startConverting();
                break;
            case DIRECT_CONVERSION:
                Log.d("MAHFUJ_FFMPEG", "--------------< DIRECT_CONVERSION >--------------");
                setProgressParams(5, 95, durationMillis);
                startDirectConversion();
                break;
            case MERGING_FILES:
                setProgressParams(95, 5, durationMillis);
                // The split inputs are deleted before merging because only the converted chunks
                // are needed from here on.
                AppUtils.deleteFiles(getSplitPaths());
                startMerging();
                break;
            case FINISHING_PROCESS:
                // Deletes the chunk outputs, the concat list and any extracted audio. advanceState
                // is then called directly because this stage starts no ffmpeg job, so no onSuccess
                // would follow.
                AppUtils.deleteFiles(getOutputPaths());
                AppUtils.deleteFile(AppPaths.CONCAT_LIST_PATH);
                if (tempPath != null) {
                    AppUtils.deleteFile(tempPath);
                    tempPath = null;
                }
                notifyFinishing();
                advanceState();
                break;
        }
    }

    private void startExtractingAudio() {
        processor = new AudioExtractor(context, responseHandler);
        // Writes to workDir + extracted + the probed extension, which is the same path
        // advanceState later stores in tempPath.
        processor.process(new MediaJob(task.getFileName(), AppState.workDir + "extracted" + getExtension()));
    }

    private void startExtractingInfo() {
        startProbing(task.getFileName());
    }

    /**
     * Video jobs get a VideoConverter; every other type gets an AudioConverter.
     */
    private MediaTask createConverterForSplits() {
        switch (processorType) {
            case VIDEO_CONVERTER:
                return new VideoConverter(context, responseHandler);
            default:
                return new AudioConverter(context, responseHandler);
        }
    }

    /**
     * Builds AppPaths.splitCount paths in workDir as prefix + zero-padded three-digit index +
     * suffix, for example splitted000.mp3 and splitted001.mp3. These match the splitted%03d names
     * that SplitProcessor writes.
     */
    private ArrayList<String> buildChunkPaths(String prefix, String suffix) {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < AppPaths.splitCount; i++)
            list.add(AppState.workDir + prefix + String.format("%03d", i) + suffix);
        return list;
    }

    private ArrayList<String> getOutputPaths() {
        return buildChunkPaths("output", getOutputExtension());
    }

    /**
     * Returns the segment length in seconds for SplitProcessor and sets the shared split count.
     * Above splitThresholdSeconds, the segments are sized for longFileSplitCount pieces: 600 s
     * with a count of 4 gives 600/4 + 1 = 151 s and chunkDurationMillis 151000, where the +1
     * covers the remainder lost to integer division. Otherwise shortFileSplitCount is used, the
     * segment is one second longer than the file, and chunkDurationMillis is the whole duration.
     */
    private int computeSplitCount(int approxDuration) {
        if (approxDuration > AppPaths.splitThresholdSeconds) {
            AppPaths.splitCount = AppPaths.longFileSplitCount;
            chunkDurationMillis = TimeUnit.SECONDS.toMillis(approxDuration / AppPaths.splitCount + 1);
            approxDuration = (approxDuration / AppPaths.splitCount) + 1;
        } else {
            AppPaths.splitCount = AppPaths.shortFileSplitCount;
            chunkDurationMillis = durationMillis;
            approxDuration++;
        }
        return approxDuration;
    }

    private ArrayList<String> getSplitPaths() {
        return buildChunkPaths("splitted", getExtension());
    }

    /**
     * starts splitting the input file into segments
     *
     * @param inputFile    path of original file
     * @param workDir      working directory
     * @param approxLength segment length in seconds
     */
    public void startSplitting(String inputFile, String workDir, int approxLength) {
        processor = new SplitProcessor(context, responseHandler);
        MediaJob splitTask = new MediaJob(inputFile, workDir, getExtension(), approxLength, processorType);
        processor.process(splitTask);
    }

    /**
     * While running, forwards the percent to the listener. Once cancel has cleared running, a late
     * progress update cancels the current processor instead.
     */
    public void reportPercent(int percentage) {
        if (running) {
            listener.onProgressPercent(percentage);
        } else if (processor != null) {
            processor.cancel();
        }
    }

    /**
     * Clearing running ends the monitor loop and makes later progress updates stop the processor.
     */
    @Override
    public void cancel() {
        running = false;
        if (processor != null) {
            processor.cancel();
        }
        notifyStatus(ProcessingStatus.IDEAL);
    }

    /**
     * Resets per-run state and starts the monitor thread, which begins with probing.
     * task.getSize() is read as a duration in milliseconds. The context must implement
     * ProcessingListener, or the cast throws ClassCastException. ProcessingState is static, so its
     * states are shared by every instance.
     */
    @Override
    public void process(MediaJob task) {
        this.task = task;
        processorType = task.getProcessorType();
        nextProcessorType = processorType;
        durationSeconds = TimeUnit.MILLISECONDS.toSeconds(task.getSize());
        durationMillis = task.getSize();

        listener = (ProcessingListener) context;
        mainHandler = new Handler(Looper.getMainLooper());
        running = true;
        progressMax = 0;
        // currentState starts at IDEAL so that it differs from initialState and the monitor
        // launches the probe at once.
        ProcessingState.initialState = ProcessingState.State.EXTRACTING_INFO;
        ProcessingState.currentState = ProcessingState.State.IDEAL;
        createResponseHandler();
        startProgressMonitor();
    }

    /**
     * Keeps the probe in probeInfo, which getExtension and advanceState read after it finishes.
     */
    public void startProbing(String inputPath) {
        this.probeInfo = new MediaProbe(context, responseHandler);
        probeInfo.process(new MediaJob(inputPath, task.getSize()));
    }

    /**
     * For non-video jobs, the extension is the probed audio codec with a dot, so aac gives .aac.
     * For video jobs, or when the codec is null, it is the input file name's extension from its
     * last dot. Non-video jobs need probeInfo set, and the fallback needs a dot in the name, or
     * substring(-1) throws.
     */
    public String getExtension() {
        String fileName = task.getFileName();
        String codecName = (processorType != ProcessorsFactory.ProcessorType.VIDEO_CONVERTER) ? probeInfo.getAudioCodec() : null;
        if (codecName != null && codecName.equals("aac"))
            codecName = "aac";
        if (codecName == null)
            codecName = fileName.substring(fileName.lastIndexOf('.'), fileName.length());
        else
            codecName = "." + codecName;
        return codecName;
    }

    /**
     * Returns the output path's extension including the dot, so /out/song.mp3 gives .mp3; the path
     * must contain a dot.
     */
    public String getOutputExtension() {
        String fileName = task.getFilePath();
        String extension = fileName.substring(fileName.lastIndexOf('.'), fileName.length());
        return extension;
    }

    /**
     * Callbacks the hosting context must implement; the timeout flag of onFinished carries
     * notifyPending.
     */
    public interface ProcessingListener {
        public void onStarted();

        public void onFinished(boolean timeout, String output);

        public void onProgressPercent(int percentage);

        public void onStatusChanged(ProcessingStatus status);

        public void onPrepareFinish();

        public void onFinalStage();

        public void onCompleting();
    }
}

/*
 * Adapts ffmpeg-kit execution callbacks for one run. Progress text becomes a percentage of
 * durationMillis, shown both as a status line and as a progress notification. Failure and success
 * are forwarded to a ProcessingListener. The constructor builds responseHandler, which is handed
 * to whatever runs ffmpeg, and setTaskLabel should be called before progress arrives.
 */
package app.denoise;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.arthenica.ffmpegkit.FFmpegKitConfig;
import com.arthenica.ffmpegkit.usecase.ExecuteBinaryResponseHandler;
import com.draranor.noice_reducer.R;
import com.draranor.noice_reducer.activities.NavigationActivity;
import com.draranor.noice_reducer.bug_report.BugReporter;

import app.audio.ActionListener;
import app.audio.ProgressNotifier;

import app.jalleria.AppConstants;

/**
 * Turns FFmpeg callbacks into a status line, a progress notification and ProcessingListener calls.
 * The callbacks come on ffmpeg's worker thread; the status line and the listener calls, which touch
 * views, are posted to mainHandler.
 */
public class FfmpegTask {
    Context context;
    public ExecuteBinaryResponseHandler responseHandler;
    private ActionListener progressNotifier;
    private Handler mainHandler;
    /**
     * Denominator for the percentage; a value of 0 makes any nonzero reading show 100% and a zero
     * reading show 0%.
     */
    public long durationMillis;
    private ProcessingListener listener;
    private String taskLabel;
    ProgressNotifier notification;

    public FfmpegTask(Handler andHandler, Context context, ActionListener listener,
                      ProcessingListener errorListener, long millis) {
        mainHandler = andHandler;
        this.context = context;
        progressNotifier = listener;
        this.listener = errorListener;
        durationMillis = millis;
        createResponseHandler();
        notification = new ProgressNotifier(
                context,
                context.getString(R.string.notification_channel_progress),
                true,
                NavigationActivity.class,
                R.drawable.ic_inverse_push_notification
        );
    }

    private void updateProgress(String progress) {
        if (progress != null && !progress.trim().isEmpty()) {
            String[] parts = progress.split(" ");
            // Only the first space-separated token is read, as elapsed milliseconds; a token that
            // is not a number throws NumberFormatException out of the callback.
            int millis = Integer.parseInt(parts[0]);
            // For example, 30000 of 120000 ms gives 25 and the status "label..25%"; results are
            // clamped to the range 0 to 100.
            int percent = Math.round((float) ((double) millis / durationMillis * 100.0));
            percent = Math.max(0, Math.min(100, percent));
            Log.d("SavingPercentage", "calculateAndUpdateProgress: " + percent);
            final String status = taskLabel + ".." + percent + "%";
            mainHandler.post(() -> progressNotifier.onStatus(status));
            // Unlike the status line, the notification is updated on the callback's own thread.
            notification.setTitle(taskLabel);
            notification.updateNotification(taskLabel + ": " + percent + "%\n",
                                            true);
        }
    }

    private void createResponseHandler() {
        responseHandler = new ExecuteBinaryResponseHandler() {
            @Override
            public void onFailure(String s) {
                super.onFailure(s);
                FFmpegKitConfig.closeSafParam(AppConstants.defaultLimit);
                Log.d("VideoProcessingModule", "Failure: " + s);
                // The message is posted to the listener before BugReporter is tried; any exception
                // from BugReporter is swallowed.
                mainHandler.post(() -> listener.onFailed(s));
                try {
                    BugReporter.getInstance().setErrorMessage2(s);
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                Log.d("VideoProcessingModule", "Finished");
            }

            @Override
            public void onProgress(String s) {
                super.onProgress(s);
                Log.d("VideoProcessingModule", "onProgress " + s);
                updateProgress(s);
            }

            @Override
            public void onStart() {
                super.onStart();
                Log.d("VideoProcessingModule", "onStart");
            }

            @Override
            public void onSuccess(String s) {
                Log.d("TAG", "onSuccess:123 " + s);
                super.onSuccess(s);
                // Completion is posted to the main thread with true; failures arrive through
                // onFailed instead.
                mainHandler.post(() -> listener.onCompleted(true));
            }
        };
    }

    public void setTaskLabel(String taskLabel) {
        // Until this is set the label is null, which string concatenation prints as "null".
        this.taskLabel = taskLabel;
    }
}

/*
 * Base activity for screens that run an FFmpeg media job. It owns the FFmpeg response handler,
 * shows a ProgressDialogFragment while a job runs, and turns the outcome into a finished or error
 * state, with analytics, ads and a rating prompt. Control flows from the handler's onStart,
 * onProgress, onSuccess and onFailure callbacks into startProgress, setProgressValue,
 * finishWithResult and reportFailure, which post their updates to the fragment through
 * dispatchProgressUpdate. Shared state includes processingStatus, which onResume checks to bring
 * the dialog back; pendingTag, the analytics label that is cleared after each outcome log; and one
 * dialog field reused by the error, rename and time dialogs. durationMillis must hold a value
 * before progress arrives. Helpers also name output files, open or share saved output, and align
 * spinner popups.
 */
package app.player;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.arthenica.ffmpegkit.usecase.ExecuteBinaryResponseHandler;
import com.draranor.adhelper.util.AdType;
import com.draranor.audio_video_manager._enum.ProgressUpdateTask;
import com.draranor.noice_reducer.utilities.User;
import com.draranor.audio_video_manager.newAdController.AdLoader;
import com.draranor.audio_video_manager.newAdController.InterstitialAdManager;
import com.draranor.audio_video_manager.newAdController.RewardedAdManager2;
import com.draranor.audio_video_manager.processorFactory.ProcessingStatus;
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory;

import com.draranor.noice_reducer.R;
import app.media.AppState;
import app.media.AppUtils;
import app.ui.dialogs.DialogHelper.DialogCallback;
import app.media.MediaFileUtils;
import app.media.NumericRangeInputFilter;
import app.media.SavedOutput;
import app.media.StorageSettings;
import app.media.ffmpeg.MediaProbe;
import app.processing.MediaJob;
import app.audio.ProgressNotifier;
import app.rating.ProgressDialogFragment;
import app.rating.ProgressUpdate;
import app.rating.RatingPrompt;
import app.analytics.ProcessAnalyticsLogger;
import app.storage.MediaPathResolver;
import adlisteners.AdLanviTecListener;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.draranor.cross_promo.helpers.LanviTecType;

/**
 * Implements ProgressDialogFragment.Callbacks, so the progress dialog can report back here when
 * its view is created, when it closes, when a job is cancelled, when it needs to go back, and when
 * the user asks to open or share the output.
 */
public abstract class BaseProcessingActivity extends AppCompatActivity implements ProgressDialogFragment.Callbacks   {

    // Threads and Handlers
    private Handler handler;
    /**
     * Created in onCreate, before anything can report to it. Its callbacks are the only place in
     * this class that sets jobEnded, and the place where status and analytics move between IDEAL
     * and PROCESSING.
     */
    public ExecuteBinaryResponseHandler responseHandler;
    /**
     * Set by startProcessing. getOutputExtension reads the audio codec from it, so that method
     * needs a job to have been started first.
     */
    private MediaProbe processor;
    /**
     * One slot shared by the error, rename and time dialogs. Creating any of them replaces the
     * previous reference, and onDestroy dismisses only whichever dialog is held last.
     */
    private AlertDialog dialog;

    ProgressDialog savingDialog;
    ProgressDialog waitDialog;
    public String outputPath;
    private String inputPath;
    SavedOutput outputFile;
    public String pendingOutputName;
    /**
     * IDEAL while no job runs and PROCESSING while one does. onResume re-shows the progress
     * fragment only when this reads PROCESSING.
     */
    public ProcessingStatus processingStatus = ProcessingStatus.IDEAL;
    private AlertDialog.Builder dialogBuilder;
    /**
     * Divisor in updateProgressPercent. It must be non-null before the first progress callback,
     * and it must use the same unit as the first token of the progress text.
     */
    public Long durationMillis;
    /**
     * Set when a result has been delivered to the fragment. onDialogClosed uses it, and clears it,
     * to show at most one interstitial per finished job.
     */
    private boolean processingDone;
    private ProgressDialogFragment progressFragment;
    /**
     * When true, getOutputExtension maps the "aac" codec to the "m4a" extension. disableAutoFinish
     * turns this off.
     */
    private boolean useM4aExtension = true;
    public AdLoader adLoader;
    /**
     * Gate for native ads in the progress dialog. refreshAdHolder does nothing for free users
     * while this is false, and onDialogClosed resets it after each dialog.
     */
    private boolean canShowNativeAd = false;
    /**
     * Analytics label for the current job. The empty string means nothing is logged. Each outcome
     * log clears it, so later paths in the same flow skip logging.
     */
    private String pendingTag = "";
    private boolean exitRequested;
    private boolean sessionFlag;
    /**
     * Set by onProcessDone. onFailure passes it to reportFailure as the cancelled flag, so a job
     * the user cancelled does not also show a failure message.
     */
    private boolean resultReady;
    /**
     * Volatile because the response callbacks write it while the short-lived progress threads read
     * it in setProgressValue.
     */
    private volatile boolean jobEnded;

    private void initConfig() {
        // Resolves the storage root once per activity creation and stores it in the process-wide
        // AppState, where other helpers read it.
        AppState.storageRoot = StorageSettings.Companion.resolveStorageRoot(this);
    }

    /**
     * Lazily binds a handler to the main looper. onCreate also assigns handler directly, and
     * startProgress or onResume may replace it.
     */
    protected Handler getMainHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    /**
     * Posts to the main thread so the interstitial is shown from the UI thread. Both listener
     * callbacks are left empty, so nothing here reacts to the ad's outcome.
     */
    private void showLanviTec() {
        Handler handler = getMainHandler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                InterstitialAdManager.Companion.getInstance().showAdWithCallback(BaseProcessingActivity.this, new AdLanviTecListener() {
                    @Override
                    public void onAdTriggered(AdType adType) {

                    }

                    @Override
                    public void onLanviTecTriggered(LanviTecType lanviTecType) {

                    }
                });
            }
        });
    }

    private ProgressNotifier progressHelper;

    /**
     * Lazily builds the notification helper on first use. It is cached, so startProgress and
     * hideProgressHelper both call cancelAll on the same instance.
     */
    private ProgressNotifier getProcessor() {
        if (progressHelper == null) {
            progressHelper = new ProgressNotifier(this, getString(R.string.notification_channel_progress), true,
                    getClass(), R.drawable.ic_inverse_push_notification);
        }
        return progressHelper;
    }

    private void observeUserType() {
        // Every change of user type re-runs refreshAdHolder. A user who upgrades while the dialog
        // is open therefore has the ad holder hidden without reopening it.
        User.userType.observe(this, type -> onUserTypeChanged(type));
    }

    private void onUserTypeChanged(User.Type type) {
         refreshAdHolder();
    }

    /**
     * Free users get a freshly loaded native ad in the fragment's ad container, but only once
     * canShowNativeAd is set. Any other user type has the holder hidden. The load is posted to the
     * main handler, so it runs after the current call returns.
     */
    private void refreshAdHolder() {
        if (User.userType.getValue() == User.Type.FREE) {
            if (!canShowNativeAd) return;
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (progressFragment == null) {
                            return;
                        }
                         // The previous loader is destroyed before a new one is created, so
                         // repeated refreshes never leave two native ads bound to the same
                         // container.
                         if (adLoader != null) {
                             adLoader.destroy();
                         }
                         adLoader = new AdLoader(BaseProcessingActivity.this,
                                 (LinearLayout) progressFragment.getAdContainer(), BaseProcessingActivity.this);
                         adLoader.loadNative();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            if (progressFragment != null) {
                progressFragment.setAdHolderVisibility(View.GONE);
            }
        }
    }

    /**
     * Drops the update when there is no fragment or no task. Otherwise it applies the update on
     * the handler's thread and swallows any exception. FORCE_COLSE_DIALOG and HIDE_AD_HOLDER are
     * sent with a null update and their cases never read it.
     */
    private void dispatchProgressUpdate(ProgressUpdateTask task, ProgressUpdate update) {
        if (progressFragment == null || task == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    switch (task) {
                        case UPDATE_TITLE:
                            progressFragment.setTitle(update.getTitle());
                            break;
                        case UPDATE_MESSAGE:
                            progressFragment.setMessage(update.getMessage());
                            break;
                        case UPDATE_PROGRESS:
                            progressFragment.setProgress(update.getProgress());
                            break;
                        // The finished view shows the display path resolved from outputFile. The
                        // path inside update is not read here. Notifications are cancelled once
                        // the job has ended.
                        case ON_PROCESS_FINISHED:
                            progressFragment.finishProcessing(update.isSuccess(),
                                    resolveDisplayPath(outputFile));
                            hideProgressHelper();
                            break;
                        case PUBLISH_COMPRESSION_RESULT:
                            progressFragment.showCompressionResult(update.getResultPath());
                            break;
                        case FORCE_COLSE_DIALOG:
                            progressFragment.forceClose();
                            hideProgressHelper();
                            break;
                        case SHOW_ERROR_MESSAGE:
                            progressFragment.showErrorMessage(update.getMessage());
                            break;
                        case HIDE_AD_HOLDER:
                            progressFragment.setAdHolderVisibility(View.GONE);
                            progressFragment.setAdHolderMargin(0);
                            break;
                        case SHOW_VIDEO_SEEK_MESSAGE:
                            progressFragment.showSeekMessage();
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    private void handleRequestedType() {

        final Bundle extras = getIntent().getExtras();

        ProcessorsFactory.ProcessorType requestedFor = (ProcessorsFactory.ProcessorType) extras.get("requested_for");

    }

    /**
     * The four callbacks share the same pattern. Each one logs pendingTag if it is set, then
     * updates processingStatus and calls a hook. The order inside each callback matters for which
     * later call still sees a non-empty tag.
     */
    private void initResponseHandler() {
        responseHandler = new ExecuteBinaryResponseHandler() {
            @Override
            public void onFailure(String s) {
                super.onFailure(s);
                jobEnded = true;

                // The failure is logged and the tag cleared first. finishWithResult and
                // reportFailure then see an empty tag, so one failure produces exactly one log
                // entry.
                if(!Objects.equals(pendingTag, "")) {
                    ProcessAnalyticsLogger.INSTANCE.logFailed(BaseProcessingActivity.this,
                            pendingTag);
                    setTagText("");
                }
                // Reports the failure to the dialog with a null path, resets status so onResume
                // will not reopen progress, and gives the subclass its reset hook before any
                // message is chosen.
                finishWithResult(false);
                processingStatus = ProcessingStatus.IDEAL;
                onProcessReset();
                // Passes resultReady as the cancelled flag and then clears it. A cancel followed
                // by an FFmpeg failure is therefore silent, and the next job starts uncancelled.
                reportFailure(resultReady, s);
                resultReady = false;

            }

            @Override
            public void onFinish() {
                super.onFinish();
                processingStatus = ProcessingStatus.IDEAL;

            }

            @Override
            public void onProgress(final String s) {
                super.onProgress(s);
                // Each progress line is parsed on its own thread. The text is handled off the
                // callback thread, and the result still reaches the fragment through
                // dispatchProgressUpdate's handler post.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        updateProgressPercent(s);
                    }
                }).start();
            }

            @Override
            public void onStart() {
                super.onStart();
                // Cleared before anything else, so progress threads of this job can mark
                // processingStatus as PROCESSING again.
                jobEnded = false;
                if(!Objects.equals(pendingTag, "")) {
                    ProcessAnalyticsLogger.INSTANCE.
                            logStarted(BaseProcessingActivity.this, pendingTag);
                }
                startProgress();
                onProgressStart();
                // Set after the dialog is requested. A resume between these steps simply finds the
                // fragment already showing.
                processingStatus = ProcessingStatus.PROCESSING;


            }

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                jobEnded = true;
                if(!Objects.equals(pendingTag, "")) {
                    ProcessAnalyticsLogger.INSTANCE.logSucceeded(BaseProcessingActivity.this, pendingTag);
                }
                 // Cleared before finishWithResult, so onProcessResult does not log a second
                 // success for the same job.
                 setTagText("");

                processingStatus = ProcessingStatus.IDEAL;
                // The subclass hook runs before the result is pushed to the dialog, so it can
                // still change outputPath, which finishWithResult reads.
                onProcessSuccess();
                finishWithResult(true);
            }


        };
    }


    /**
     * Both buttons leave the screen through onBackPressed. The dialog is not cancelable, so the
     * user must choose one of them.
     */
    private void showErrorDialog(String msg) {
        dialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        dialogBuilder.setTitle(getResources().getString(R.string.error));
        dialogBuilder.setCancelable(false);
        dialogBuilder.setMessage(msg);

        dialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onBackPressed();

            }
        }).setNegativeButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onBackPressed();
                    }
                });

        dialog = dialogBuilder.create();

        try {
            // A dialog cannot be shown for a finishing activity. Any exception from show is
            // swallowed and the error stays unseen.
            if (!isFinishing())
                dialog.show();
        } catch (Exception e) {
        }

        // The message view only exists once the dialog has been shown. If show was skipped, the
        // lookup may return null and centering is skipped.
        TextView titleview = (TextView) dialog.findViewById(android.R.id.message);
        if (titleview != null)
            titleview.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

    }

    private void cancelProcessor() {
        getProcessor().cancelAll();
    }

    private void updateProgressPercent(String s) {

        // Takes the first space-separated token as an integer, divides it by durationMillis and
        // scales to a percentage clamped to 0–100. Example: "3000 …" with durationMillis 12000
        // gives 0.25 × 100 = 25. A zero duration gives infinity, which rounds and clamps to 100.
        int toShow = Math.max(0, Math.min(100,
                Math.round((float) ((double) Integer.parseInt(s.split(" ")[0]) / durationMillis.longValue() * 100.00))));

        setProgressValue(toShow);

    }

    /**
     * Reaches Spinner's private mPopup field by reflection to size, anchor and offset its
     * dropdown. If the field is missing, inaccessible or not a ListPopupWindow, the listed errors
     * are swallowed and the spinner keeps its default popup.
     */
    public void alignSpinnerPopup(Spinner spinner, View viewAbove, int popupWidth, int dropDown) {
        try {

            // Get private mPopup member variable and try cast to ListPopupWindow
            Field popup = Spinner.class.getDeclaredField("mPopup");
            // Needed because mPopup is private. Without it, get throws IllegalAccessException,
            // which the catch turns into a no-op.
            popup.setAccessible(true);

            // Access the ListPopupWindow
            ListPopupWindow popupWindow = (ListPopupWindow) popup.get(spinner);

            // A null popup means there is no dropdown window to adjust.
            if (popupWindow == null) {
                return;
            }

            // Apply a custom popup height when one is given
            if (popupWidth != 0) {
                // popupWidth is applied as the popup's height. Zero keeps the platform's default
                // height.
                popupWindow.setHeight(popupWidth);
            }

            // Anchor the popup to the given view
            if (viewAbove != null) {
                popupWindow.setAnchorView(viewAbove);
            }


            // Adjust the vertical offset as needed
            popupWindow.setVerticalOffset(dropDown);


        } catch (NoClassDefFoundError | NullPointerException | ClassCastException | NoSuchFieldException | IllegalAccessException e) {
        }
    }

    /**
     * Starts a fresh thread on every resume so MediaPathResolver.warmUp stays off the UI thread.
     * Any exception is ignored.
     */
    private void runBackgroundTask() {

        new Thread(new Runnable() {
            @Override
            public void run() {

                try {

                    MediaPathResolver.warmUp();

                } catch (Exception e) {
                }

            }
        }).start();

    }

    /**
     * Empty hook that subclasses may override. It is called from onFailure after status returns to
     * IDEAL.
     */
    public void onProcessReset() {

    }


    /**
     * Called from onSuccess before the result is delivered to the progress dialog.
     */
    public abstract void onProcessSuccess();

    public void onProgressStart() {

    }



    @Override
    public void onAdDismissed() {

    }

    public abstract void resetUi();

    /**
     * On success, the path goes to the dialog only when it is outside the protected segment.
     * Example: a success whose outputPath contains AppState.protectedPathSegment is reported with
     * a null path. Failures always pass null.
     */
    public void finishWithResult(boolean result) {
        if(!isOutputInProtectedPath() && result) {
            onProcessResult(result, outputPath);
        } else {
            onProcessResult(result,null);
        }
    }

    /**
     * If an exit was requested and the job succeeded, the dialog is force-closed instead of
     * showing a result. Otherwise any pending tag is logged as succeeded and cleared, the finished
     * state is shown, and processingDone is set for onDialogClosed.
     */
    public void onProcessResult(boolean success, String path) {
        if (exitRequested && success) {
            exitRequested = false;
            dispatchProgressUpdate(ProgressUpdateTask.FORCE_COLSE_DIALOG, null);
        } else {
            if (!Objects.equals(pendingTag, "")) {
                ProcessAnalyticsLogger.INSTANCE.logSucceeded(this, pendingTag);
            }
            setTagText("");
            dispatchProgressUpdate(ProgressUpdateTask.ON_PROCESS_FINISHED, new ProgressUpdate(path, success));
            processingDone = true;
            if (success) {
                handleRequestedType();
            }
        }
    }

    /**
     * Null outputPath counts as not protected, so finishWithResult would pass null along in that
     * case anyway.
     */
    boolean isOutputInProtectedPath() {
        String path = this.outputPath;
        return path != null && path.contains(AppState.protectedPathSegment);
    }

    /**
     * Only turns off the aac-to-m4a mapping in getOutputExtension. Nothing else reads
     * useM4aExtension.
     */
    protected void disableAutoFinish() {

        this.useM4aExtension = false;

    }

    /**
     * Stores inputPath for getOutputExtension's fallback and starts a probe job from time 0.
     * processor stays set for later codec lookups.
     */
    public void startProcessing(String inputPath) {
        this.inputPath = inputPath;
        processor = new MediaProbe(this, null);

        MediaJob job = new MediaJob(this.inputPath, 0L);

        processor.process(job);
    }

    public abstract void showError(String message);

    public abstract void onNameConfirmed(String name);

    /**
     * Called by the fragment when a job ends without a delivered result. It logs a cancellation,
     * marks resultReady so a following onFailure stays silent, and resets the subclass UI. It does
     * nothing once the activity is finishing.
     */
    @Override
    public void onProcessDone() {

        if(!this.isFinishing()) {
            if(!Objects.equals(pendingTag, "")){
                ProcessAnalyticsLogger.INSTANCE.logCanceled(this, pendingTag);
            }
            setTagText("");
            // Read and cleared by onFailure. If no failure follows, the flag stays true until the
            // next failure callback.
            resultReady = true;
            resetUi();
            if(exitRequested) {
                exitRequested = false;
                onBackPressed();
            }

        }

    }

    /**
     * Returns the first name of the form base_N, counting from 1, whose output path does not exist
     * yet. Example: if x_1 and x_2 exist, the loop tests x_3, finds it free and returns "x_3".
     */
    public String generateUniqueName(String newName, String extension, ProcessorsFactory.ProcessorType requestFor) {
        String baseName = newName;

        // For every type except TEMP, the caller's name is replaced by the type's name, so newName
        // only matters for TEMP outputs.
        if (requestFor != ProcessorsFactory.ProcessorType.TEMP)
            baseName = MediaFileUtils.getTypeName(requestFor);

        int count = 1;

        String toCheckPath = MediaFileUtils.getOutputPath(requestFor, baseName + "_" + count, extension,this);

        File toCheckFile = new File(toCheckPath);

        // Each pass rebuilds the path for the next counter. The loop ends at the first free name
        // and checks the file system once per candidate.
        while (true) {
            if (toCheckFile.exists()) {

                count += 1;
                toCheckPath = MediaFileUtils.getOutputPath(requestFor, baseName + "_" + count, extension, this);
                toCheckFile = new File(toCheckPath);

            } else {
                break;
            }
        }

        return baseName + "_" + count;
    }

    /**
     * Uses the probed audio codec as the extension. Example: codec "aac" with the mapping enabled
     * gives "m4a", and codec "mp3" stays "mp3". startProcessing must have run, because processor
     * is dereferenced first.
     */
    public String getOutputExtension() {

        String extension = this.processor.getAudioCodec();

        if(useM4aExtension && extension != null && extension.equals("aac")){
            extension = "m4a";
        }else if(extension == null) {
          // With no codec, the input's own suffix is used. Example: "/a/song.wav" gives "wav". A
          // path without a dot makes lastIndexOf return −1, so substring(0) returns the whole
          // path.
          int index = this.inputPath.lastIndexOf('.');
          extension = this.inputPath.substring(index + 1);
        }


        return extension;
    }

    @Override
    public void goBack() {
        onBackPressed();
    }

    /**
     * When cancelled is true, nothing is logged or shown. Otherwise the failure is logged once,
     * and the message goes inline into the progress dialog if it is showing, or into the
     * subclass's showError if not.
     */
    public void reportFailure(boolean cancelled, String message) {
        if (!cancelled) {
            if (!Objects.equals(pendingTag, "")) {
                ProcessAnalyticsLogger.INSTANCE.logFailed(this, pendingTag);
            }
            setTagText("");
            // A full disk is detected by matching the FFmpeg message case-insensitively and gets
            // its own text. Every other failure uses the generic processing-failed text.
            if (message.toLowerCase().contains("no space left on device")) {
                if (isProgressShowing()) {
                    sendMessage(getResources().getString(R.string.no_space_left));
                } else {
                    showError(getResources().getString(R.string.no_space_left));
                }
            } else if (isProgressShowing()) {
                sendMessage(getResources().getString(R.string.processing_failed));
            } else {
                showError(getResources().getString(R.string.processing_failed));
            }
        }
    }

    // Show progress
    public void startProgress() {
        // The replacement handler becomes the target of every later dispatchProgressUpdate. If the
        // calling thread has no Looper, the no-argument Handler constructor throws and the catch
        // skips showing the fragment.
        try{
            if (!isFinishing()) {
                handler = new Handler();
                showProgressFragment(); // show new one
            }
            // Cancels progress notifications when a job starts, so notifications left over from an
            // earlier job do not remain visible.
            cancelProcessor();
        }catch (Exception exception){
            exception.printStackTrace();
        }
    }

    @Override
    public void openSavedFile() {
        // Reads the last stored output location rather than the field, so sharing works after the
        // activity has been recreated. Nothing happens if nothing was stored.
        outputPath = MediaPathResolver.getStoredPath(AppState.outputPathKey, this);
        if(outputPath != null) {
            AppUtils.shareFile(this ,Uri.parse(outputPath), AppUtils.getMimeType(outputPath));
        }

    }

    /**
     * Sets canShowNativeAd to true on every call. The argument only decides whether the ad holder
     * is refreshed right away.
     */
    protected void setCanShowAd(boolean canShowAd) {

        canShowNativeAd = true;

        if(canShowAd) {
            refreshAdHolder();
        }
    }

    private boolean isSubscribed() {

       return  User.userType.getValue() == User.Type.SUBSCRIBED;

    }

    @Override
    public void onUserDataUpdated() {
        String savedValue =  MediaPathResolver.getStoredPath(AppState.outputPathKey, this);
        outputPath = savedValue;
        if (outputPath != null && outputPath.contains("content://")) {
            playAudioUri(this, Uri.parse(outputPath), AppUtils.getMimeType(outputPath));
        } else {
          openFile(outputPath);
        }
    }

    @Override
    public void onDialogViewCreated() {
        // Non-subscribers get an ad refresh when the dialog's view exists. Subscribers have the
        // holder hidden and its margin zeroed.
        if (!isSubscribed()) {
            refreshAdHolder();
        } else if (progressFragment != null) {
            dispatchProgressUpdate(ProgressUpdateTask.HIDE_AD_HOLDER, null);
        }
        // If an exit is already pending when the dialog view appears, the dialog shows a
        // cancelling message instead of the normal text.
        if (exitRequested) {
            sendMessage(getResources().getString(R.string.cancelling));
        }
    }

    @Override
    public void onAdHolderDestroyed() {
        // Reads adLoader into a local before the null check, so the check and the destroy call see
        // the same reference.
        AdLoader loader = adLoader;
        if (loader != null) {
            loader.destroy();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The response handler is created first, so it exists before any later code or subclass
        // can start a job with it.
        initResponseHandler();
        initConfig();
        sessionFlag = MediaPathResolver.readSessionFlag(this);
        try {
            // dismiss a progress dialog left over from an earlier instance
            DialogFragment staleDialog = (ProgressDialogFragment) getSupportFragmentManager().findFragmentByTag("progressDialog");
            // After recreation, the FragmentManager restores a progress fragment under the same
            // tag that showProgressFragment uses. Dismissing it prevents a stale copy without
            // callbacks from sitting on screen.
            if (staleDialog != null) {
                staleDialog.dismiss();
            }
        } catch (Exception e) {
        }
        // A main-looper handler is in place from creation on, so dispatchProgressUpdate can post
        // before startProgress runs.
        handler = new Handler(Looper.getMainLooper());
        // Both dialogs are built once here and reused. The rename flow shows and dismisses
        // savingDialog around saving the file.
        savingDialog = createProgressDialog(this, "Saving File...");
        waitDialog = createProgressDialog(this, "Please Wait");
        observeUserType();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Dialog currentDialog = dialog;
        if (currentDialog != null && currentDialog.isShowing()) {
            // Dismisses the last shown dialog so it does not outlive its window when the activity
            // is destroyed.
            dialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, not only the first, so the warm-up is repeated after returning
        // from the background.
        runBackgroundTask();

        // Ad managers get resume and pause events only for non-subscribers, and onPause keeps the
        // same check.
        if(!isSubscribed()) {
            InterstitialAdManager.Companion.getInstance().onResume(getApplicationContext());
            RewardedAdManager2.Companion.getInstance().onResume(getApplicationContext());
        }


        // A job that kept running while the activity was paused gets its progress dialog shown
        // again on resume.
        if (processingStatus == ProcessingStatus.PROCESSING) {

            if (handler == null) {
                handler = new Handler();
            }
            showProgressFragment();
        }
        // Refreshes a visible fragment for non-subscribers after any dialog re-show above.
        updateFragmentVisibility();

    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        // Only the ad gate is saved. Other fields are rebuilt or start from their defaults after
        // recreation.
        outState.putBoolean("can_show_native_ad", canShowNativeAd);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("can_show_native_ad", canShowNativeAd);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the ad gate saved in onSaveInstanceState. If the key is missing, getBoolean
        // returns false.
        canShowNativeAd = savedInstanceState.getBoolean("can_show_native_ad");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause counterpart of onResume's ad calls, with the same subscriber check.
        if(!isSubscribed()) {
            InterstitialAdManager.Companion.getInstance().onPause();
            RewardedAdManager2.Companion.getInstance().onPause();

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public static void playAudioUri(Context context, Uri audioItemUri, String mimeType) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(audioItemUri, "audio/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Any exception in the retry, including a SecurityException, lands in this catch and
            // shows the no-application alert.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(audioItemUri, mimeType);
                context.startActivity(intent);
            } catch (Exception e2) {
                AppUtils.showAlertDialog(context, "Play Error", "No Application found to play",
                        "OK", "", false, new DialogCallback() {
                            @Override
                            public void onPositive() {

                            }

                            @Override
                            public void onNegative() {

                            }
                        });


            }
        } catch (SecurityException e) {
            // Neither alert callback does anything, so the alert only informs the user.
            AppUtils.showAlertDialog(context, "Play Error", "No permission to play",
                    "OK", "", false, new DialogCallback() {
                        @Override
                        public void onPositive() {

                        }

                        @Override
                        public void onNegative() {

                        }
                    });
        }
    }


    /**
     * Launches a viewer for the given MIME type with read and persistable grants. If no activity
     * is found, it retries with the read grant only. Every failure ends in the same permission
     * alert.
     */
    public static void playVideoUri(Context context, Uri videoItemUri, String mimeType) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(videoItemUri, mimeType);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The retry keeps the same MIME type and drops only the persistable grant.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(videoItemUri, mimeType);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(intent);
            } catch (Exception e2) {
                AppUtils.showAlertDialog(context, "Play Error", "No permission to play",
                        "OK", "", false, new DialogCallback() {
                            @Override
                            public void onPositive() {

                            }

                            @Override
                            public void onNegative() {

                            }
                        });
            }
        } catch (SecurityException e) {
            AppUtils.showAlertDialog(context, "Play Error", "No permission to play",
                    "OK", "", false, new DialogCallback() {
                        @Override
                        public void onPositive() {

                        }

                        @Override
                        public void onNegative() {

                        }
                    });
        }
    }

    /**
     * Turns a file path into a shareable URI and opens it in a viewer. A null path does nothing. A
     * URI failure shows the subclass error. Viewer failures fall back once to the generic media
     * kind and then to a toast.
     */
    private void openFile(String outputPath) {

        if(outputPath == null){
            return;
        }

        File mirrorFile = new File(outputPath);
        Intent audioIntent = new Intent();
        audioIntent.setAction(Intent.ACTION_VIEW);
        audioIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri mirrorFileUri;
        try {
            // If building the URI fails, opening stops here with the file-open error, because the
            // intent below has no data to carry.
            mirrorFileUri = AppUtils.getFileUri(this, mirrorFile);
        } catch (Exception e) {
            e.printStackTrace();
                showError(getString(R.string.file_open_failed));
                return;

        }

        try {
            String mimeType = AppUtils.getMimeType(outputPath);
            // The MIME type guessed from the path is preferred. Only a null guess falls back to
            // getMediaKind's "audio" or "video".
            audioIntent.setDataAndType(mirrorFileUri, mimeType != null ? mimeType :
                    getMediaKind());
            startActivity(audioIntent);
        } catch (Exception e) {
            e.printStackTrace();
            // The second attempt always uses the generic kind, even when the first one already
            // used it.
            try {
                audioIntent.setDataAndType(mirrorFileUri, getMediaKind());
                startActivity(audioIntent);
            } catch (Exception exception) {
                Toast.makeText(this, getResources().getString(R.string.no_app_to_open_file),
                        Toast.LENGTH_SHORT).show();
            }
        }


    }
    /**
     * Requires the launching intent to carry a requested_for extra; a missing extra leaves nothing
     * to switch on. The five audio processor types give "audio" and every other type gives
     * "video".
     */
    private String getMediaKind() {

        final Bundle extras = getIntent().getExtras();

        ProcessorsFactory.ProcessorType requestedFor = (ProcessorsFactory.ProcessorType) extras.get("requested_for");

        switch (requestedFor) {
            case AUDIO_CUTTER:
            case AUDIO_TRIMMER:
            case AUDIO_MERGER:
            case AUDIO_CONVERTER:
            case VIDEO_TO_AUDIO:
                return  "audio";
        }

        return "video";
    }
    /**
     * Only a visible fragment for a non-subscriber is refreshed. Any exception from the fragment
     * is ignored.
     */
    public void updateFragmentVisibility() {
        try {
            if (!isSubscribed() && progressFragment != null && progressFragment.isVisible()){
                progressFragment.refresh();

            }
        }catch (Exception exception) {}
    }

    /**
     * Shows a non-cancelable name dialog prefilled with a unique name. AUDIO_CUTTER creates the
     * output entry on a worker thread before confirming. AUDIO_CONVERTER confirms directly. For
     * any other type, clicking OK does nothing.
     */
    public void showRenameDialog(final String defaultName, final String ext, final ProcessorsFactory.ProcessorType type) {

        dialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        dialogBuilder.setView(getLayoutInflater().inflate(R.layout.dialog_output_name, null));
        dialogBuilder.setTitle(getResources().getString(R.string.save_as));
        dialogBuilder.setCancelable(false);

        dialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // This listener is replaced in onShow below, so this body does not run when OK is
                // clicked.
                EditText mEditText = (EditText) BaseProcessingActivity.this.dialog.findViewById(R.id.output_name);

                String theTextYouWant = mEditText.getText().toString();

                BaseProcessingActivity.this.dialog.dismiss();
                onNameConfirmed(theTextYouWant);
            }
        });

        dialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        this.dialog = dialogBuilder.create();


        try {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        } catch (NullPointerException e) {

            e.printStackTrace();
        }

        // Replacing the OK button's listener after show keeps AlertDialog from dismissing itself,
        // so the dialog stays open while an error is set on the field.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialogInterface) {
                Button button = ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        final EditText mNameEditText = (EditText) ((AlertDialog) dialogInterface).findViewById(R.id.output_name);
                        final String finalOutputName = mNameEditText != null ? mNameEditText.getText().toString() : null;

                        // The name is rejected when it is empty or contains / \ ? * " or :.
                        // Example: "a:b" gets the invalid-name error and the dialog stays open.
                        if(type == ProcessorsFactory.ProcessorType.AUDIO_CUTTER) {

                            if (finalOutputName == null || finalOutputName.length() == 0) {
                                mNameEditText.setError(getResources().getString(R.string.empty_file_name));
                                return;
                            }
                            if (finalOutputName.contains("/") || finalOutputName.contains("\\") || finalOutputName.contains("?")
                                    || finalOutputName.contains("*") || finalOutputName.contains("\"") || finalOutputName.contains(":")) {
                                mNameEditText.setError(getResources().getString(R.string.invalid_file_name));
                                return;
                            }
                            // Shown before the worker starts and dismissed on every path of the
                            // posted runnable.
                            savingDialog.show();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // With SAF storage, a document is created and kept in
                                    // outputFile. Otherwise only a unique file name is computed
                                    // under AppState.outputDirectory and its key is stored.
                                    if (MediaFileUtils.isSafStorageEnabled(BaseProcessingActivity.this)) {
                                        outputFile = MediaFileUtils.createOutputFile(BaseProcessingActivity.this, finalOutputName, ext, Boolean.TRUE, "Audio Cutter");
                                    } else {
                                        String willBeOutputFilePath = AppState.outputDirectory + File.separator + finalOutputName;
                                        pendingOutputName = MediaFileUtils.uniqueFileName(willBeOutputFilePath, ext, type);
                                        String key = AppState.savedNameKey;
                                        MediaPathResolver.storePath(key, pendingOutputName, BaseProcessingActivity.this);

                                    }


                                    // Storage work happens on the worker thread. The result is
                                    // applied on the handler's thread, where the dialog and fields
                                    // are touched.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {


                                            // The SAF check is repeated here to pick the branch
                                            // that matches what the worker did.
                                            if (MediaFileUtils.isSafStorageEnabled(BaseProcessingActivity.this)) {

                                                if (outputFile != null) {
                                                    Uri parsedUri = outputFile.uri;
                                                    String value = outputFile.fileName;
                                                    AppState.SAF_OUTPUT_URI = parsedUri.toString();
                                                    MediaPathResolver.storePath(AppState.savedUriKey, parsedUri.toString(), BaseProcessingActivity.this);
                                                    MediaPathResolver.storePath(AppState.savedNameKey, value, BaseProcessingActivity.this);
                                                    if (finalOutputName == null || finalOutputName.length() == 0) {
                                                        mNameEditText.setError(getResources().getString(R.string.empty_file_name));
                                                        savingDialog.dismiss();
                                                        return;
                                                    }
                                                    if (finalOutputName.contains("/") || finalOutputName.contains("\\") ||
                                                            finalOutputName.contains("?")
                                                            || finalOutputName.contains("*") || finalOutputName.contains("\"")
                                                            || finalOutputName.contains(":")) {
                                                        savingDialog.dismiss();
                                                        mNameEditText.setError(getResources().getString(R.string.invalid_file_name));
                                                        return;
                                                    }
                                                    dialogInterface.dismiss();
                                                    savingDialog.dismiss();
                                                    onNameConfirmed(finalOutputName);
                                                } else {

                                                    savingDialog.dismiss();
                                                    mNameEditText.setError("Try Another Name");
                                                    showError("Sorry! Please Try Again");
                                                }

                                            } else {
                                                // Creates the output directory if it is missing,
                                                // before the path for the new file is recorded.
                                                File rootDir = new File(AppState.outputDirectory);
                                                if (!rootDir.exists()) {
                                                    rootDir.mkdirs();
                                                }

                                                String savedPath = pendingOutputName;
                                                AppState.currentOutputPath = savedPath;
                                                // Builds the output URI from the OUTPUT_DIR
                                                // constant, the unique name and the extension.
                                                // Example: name "clip_2" and ext "mp3" give
                                                // OUTPUT_DIR/clip_2.mp3.
                                                outputFile = new SavedOutput(Uri.parse(AppState.OUTPUT_DIR + File.separator + savedPath + "." + ext), savedPath);

                                                MediaPathResolver.storePath(AppState.savedUriKey, savedPath, BaseProcessingActivity.this);
                                                MediaPathResolver.storePath(AppState.savedNameKey, savedPath, BaseProcessingActivity.this);

                                                if (finalOutputName == null || finalOutputName.length() == 0) {
                                                    mNameEditText.setError(getResources().getString(R.string.empty_file_name));
                                                    savingDialog.dismiss();
                                                    return;
                                                }
                                                if (finalOutputName.contains("/") || finalOutputName.contains("\\") ||
                                                        finalOutputName.contains("?")
                                                        || finalOutputName.contains("*") || finalOutputName.contains("\"")
                                                        || finalOutputName.contains(":")) {
                                                    savingDialog.dismiss();
                                                    mNameEditText.setError(getResources().getString(R.string.invalid_file_name));
                                                    return;
                                                }

                                                dialogInterface.dismiss();
                                                savingDialog.dismiss();
                                                onNameConfirmed(finalOutputName);
                                            }
                                        }
                                    });


                                }
                            }).start();

                        }else if(type == ProcessorsFactory.ProcessorType.AUDIO_CONVERTER) {

                            // This branch replaces savingDialog with a new "Saving" dialog, and
                            // the validation failures below dismiss that new one.
                            savingDialog = createProgressDialog(BaseProcessingActivity.this, "Saving");
                            MediaPathResolver.storePath(AppState.folderKey,"Noise_Reducer/Audio Converter", BaseProcessingActivity.this);
                            String nameToShow = MediaPathResolver.getStoredPath(AppState.savedNameKey, BaseProcessingActivity.this);

                            String nameUrl = MediaPathResolver.getStoredPath(AppState.nameKey, BaseProcessingActivity.this);

                            if (finalOutputName == null || finalOutputName.length() == 0) {
                                mNameEditText.setError(getResources().getString(R.string.empty_file_name));
                                savingDialog.dismiss();
                                return;
                            }
                            if (finalOutputName.contains("/") || finalOutputName.contains("\\") || finalOutputName.contains("?")
                                    || finalOutputName.contains("*") || finalOutputName.contains("\"") || finalOutputName.contains(":")) {
                                mNameEditText.setError(getResources().getString(R.string.invalid_file_name));
                                savingDialog.dismiss();
                                return;
                            }
                            // Tags the job for analytics, so the FFmpeg callbacks log its outcome
                            // under this label.
                            pendingTag = "AUDIO_CONVERTER";

                            if(!Objects.equals(pendingTag, "")) {
                                ProcessAnalyticsLogger.INSTANCE.
                                        logStarted(BaseProcessingActivity.this, pendingTag);
                            }

                            dialogInterface.dismiss();

                            onNameConfirmed(finalOutputName);


                        }


                    }
                });


            }
        });

        // Shown before the field lookup, because an AlertDialog's custom view is only inflated
        // when the dialog is shown.
        if (!isFinishing()) {
            dialog.show();
        }

        // The unique name depends only on the type. For any type except TEMP, defaultName is
        // ignored.
        EditText mEditText = (EditText) dialog.findViewById(R.id.output_name);
        String uniqueName = generateUniqueName(defaultName, ext, type);

        if(mEditText != null) {
            mEditText.setText(uniqueName);
        }
    }

    /**
     * Builds a non-cancelable spinner dialog with fixed colors. A null message falls back to the
     * processing string.
     */
    public static ProgressDialog createProgressDialog(Context context, String message) {

        ProgressDialog progressDialog = new ProgressDialog(context, R.style.ProgressDialogTheme);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0E1217")));
        progressDialog.setProgressDrawable(new ColorDrawable(Color.parseColor("#29a0d5")));

        if (message == null) {

            message = context.getString(R.string.processing);

        }

        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        return progressDialog;

    }

    /**
     * True only when the fragment exists and its dialog is currently showing. It decides whether
     * messages go into the fragment or into a separate dialog.
     */
    private boolean isProgressShowing() {

        return progressFragment != null && progressFragment.getDialog() != null &&
                progressFragment.getDialog().isShowing();
    }

    /**
     * Synchronized so overlapping calls from startProgress and onResume cannot both create and
     * show a fragment.
     */
    public synchronized void showProgressFragment() {

        if (isProgressShowing()) {
            return;
        }

        // A fragment whose dialog is gone cannot be shown again, so a new one is created and wired
        // to this activity.
        if(progressFragment == null || progressFragment.getDialog() == null) {
            progressFragment = new ProgressDialogFragment();
            progressFragment.attachListener(this);
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Pops every back-stack entry before showing the dialog, so it appears over a cleared
        // stack.
        dismissFragments(fragmentManager);
        // Showing a fragment from a finishing or destroyed activity would fail, so the call is
        // skipped and progress stays hidden.
        if (!isFinishing() && !isDestroyed()) {
            progressFragment.show(fragmentManager, "progressDialog");
        }
    }

    /**
     * popBackStackImmediate pops synchronously, so the loop ends once the count reaches zero.
     */
    private void dismissFragments(FragmentManager fragmentManager) {
        while (fragmentManager.getBackStackEntryCount() != 0) {
            fragmentManager.popBackStackImmediate();
        }
    }

    /**
     * Called when the job finishes or the dialog is force-closed, so progress notifications do not
     * outlive the job.
     */
    private void hideProgressHelper() {
            getProcessor().cancelAll();
    }

    @Override
    public void onLayoutReady() {
    }

    /**
     * An empty text turns analytics logging off until a new tag is set.
     */
    public void setTagText(String text) {
        this.pendingTag = text;
    }

    /**
     * The message goes inline into the progress dialog when it is showing. Otherwise it opens the
     * error dialog, whose buttons leave the screen.
     */
    public void showMessage(String msg) {

        if (isProgressShowing()) {
            dispatchProgressUpdate(ProgressUpdateTask.SHOW_ERROR_MESSAGE, new ProgressUpdate(null, msg));
        } else {
            showErrorDialog(msg);
        }
    }

    /**
     * The jobEnded guard keeps a late progress thread from flipping status back to PROCESSING
     * after onSuccess or onFailure has reset it to IDEAL.
     */
    public void setProgressValue(int progress) {
        // Marks a running job as PROCESSING even before onStart, so onResume will bring the dialog back.
        if (!jobEnded) {
            processingStatus = ProcessingStatus.PROCESSING;
        }

            // Without a fragment, the value is dropped. dispatchProgressUpdate would drop it too.
            if (this.progressFragment != null) {
                sendProgress(progress, true);
            }

    }

    /**
     * Sends the value to the fragment. The showPercent argument is not passed on.
     */
    public void sendProgress(int progress, boolean showPercent) {
        dispatchProgressUpdate(ProgressUpdateTask.UPDATE_PROGRESS, new ProgressUpdate(progress));
    }

    public void sendMessage(String message) {
        dispatchProgressUpdate(ProgressUpdateTask.UPDATE_MESSAGE, new ProgressUpdate(null, message));
    }


    /**
     * Returns null when there is no output. With SAF storage on, the content URI is turned into a
     * file-system path for display. Otherwise the URI's string form is used.
     */
    private String resolveDisplayPath(SavedOutput savedOutput) {
        if (savedOutput == null || savedOutput.uri == null) return null;
        if (StorageSettings.Companion.useSafStorage()) {
            return MediaFileUtils.getPathFromUri(this, savedOutput.uri);
        }
        return savedOutput.uri.toString();
    }


    /**
     * Lets the user type a start or end time as hours, minutes, seconds and milliseconds. The
     * value is checked against the total duration and the other bound. Only a valid value reaches
     * onDurationSet and closes the dialog.
     */
    public void showTimeDialog(Context context, long startDuration, long endDuration,
                               long totalDuration, boolean forStart) {
        long proposedTime = forStart ? startDuration : endDuration;
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.dialog_time_picker, null, false);


        final TextView titleView = (TextView) dialogView.findViewById(R.id.title_text);
        final EditText hourInput = (EditText) dialogView.findViewById(R.id.hour_input);
        final EditText minuteInput = (EditText) dialogView.findViewById(R.id.minute_input);
        final EditText secondInput = (EditText) dialogView.findViewById(R.id.second_input);
        final EditText milliInput = (EditText) dialogView.findViewById(R.id.milli_input);

        // Forces a US text locale on the numeric fields, so the digits match what Long.parseLong
        // accepts.
        hourInput.setTextLocale(Locale.US);
        minuteInput.setTextLocale(Locale.US);
        secondInput.setTextLocale(Locale.US);
        milliInput.setTextLocale(Locale.US);


        final Button saveBtn = (Button)
                dialogView.findViewById(R.id.save_button);
        Button cancelBtn = (Button) dialogView
                .findViewById(R.id.cancel_button);
        cancelBtn.setSelected(true);



        // Splits the proposed time into parts. Example: 3,723,456 ms gives 1 h; 62 min − 60 = 2
        // min; 3,723 s − 3,720 = 3 s; and 3,723,456 − 3,723,000 = 456 ms.
        long hour = TimeUnit.MILLISECONDS.toHours(proposedTime);

        long minutes = TimeUnit.MILLISECONDS.toMinutes(proposedTime) -
                TimeUnit.HOURS.toMinutes(hour);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(proposedTime) -
                (TimeUnit.HOURS.toSeconds(hour) + TimeUnit.MINUTES.toSeconds(minutes));
        long millis = TimeUnit.MILLISECONDS.toMillis(proposedTime) -
                (TimeUnit.HOURS.toMillis(hour) + TimeUnit.MINUTES.toMillis(minutes) + TimeUnit.SECONDS.toMillis(seconds));



        // Any field left empty keeps its split value. Clearing nothing and pressing save returns
        // the original time.
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // parseEditLong reads each field. The input filters keep the digits in range, so
                // parsing sees only short numeric strings.
                long hourVal = parseEditLong(hourInput, hour);
                long minuteVal = parseEditLong(minuteInput, minutes);
                long secondVal = parseEditLong(secondInput, seconds);
                long milliVal = parseEditLong(milliInput, millis);

                // Hours, minutes, seconds and milliseconds are combined.
                long actualProposedVal = TimeUnit.HOURS.toMillis(hourVal) +
                        TimeUnit.MINUTES.toMillis(minuteVal) + TimeUnit.SECONDS.toMillis(secondVal) + milliVal;

                // Checks run in order: beyond the total duration, then a start after the end, then
                // an end before the start. Example: total 60000, start proposal 70000 shows the
                // exceeds-duration toast.
                if (actualProposedVal > totalDuration) {
                    Toast.makeText(BaseProcessingActivity.this, getString(R.string.time_exceeds_duration), Toast.LENGTH_SHORT).show();
                    return;
                } else if (forStart && actualProposedVal > endDuration) {
                    Toast.makeText(BaseProcessingActivity.this, getString(R.string.start_after_end), Toast.LENGTH_SHORT).show();
                    return;
                } else if (!forStart && actualProposedVal < startDuration) {
                    // This toast has no return, but nothing follows in the method, so the dialog
                    // stays open as in the other rejected cases.
                    Toast.makeText(BaseProcessingActivity.this, getString(R.string.end_before_start), Toast.LENGTH_SHORT).show();
                } else {
                    onDurationSet(actualProposedVal, forStart);
                    // dialog holds this time dialog, because it is assigned at the end of the
                    // method before any click can happen.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }

            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null) {
                    dialog.cancel();
                }
            }
        });
        titleView.setText(forStart ? getString(R.string.set_start_time) : getString(R.string.set_end_time));

        // Each field is capped both by value and by digit count. The hour field takes 0–23 with at
        // most two digits, so totals of a day or more cannot be typed.
        hourInput.setFilters(new InputFilter[] {
                new NumericRangeInputFilter(0.0, 23.0),
                new InputFilter.LengthFilter(2)

        });


        minuteInput.setFilters(new InputFilter[] {
                new NumericRangeInputFilter(0.0, 59.0),
                new InputFilter.LengthFilter(2)
        });

        secondInput.setFilters(new InputFilter[] {
                new NumericRangeInputFilter(0.0, 59.0),
                new InputFilter.LengthFilter(2)
        });

        milliInput.setFilters(new InputFilter[] {
                new NumericRangeInputFilter(0.0, 999.0),
                new InputFilter.LengthFilter(3)
        });

        // The hints show the current value zero-padded. Example: 2 minutes shows "02" and 5 ms
        // shows "005".
        hourInput.setHint(String.format(Locale.US, "%02d", hour));
        minuteInput.setHint(String.format(Locale.US, "%02d", minutes));
        secondInput.setHint(String.format(Locale.US, "%02d", seconds));
        milliInput.setHint(String.format(Locale.US, "%03d", millis));

        dialogBuilder.setView(dialogView);
        // Replaces any dialog held in the shared field, so onDestroy dismisses this one if it is
        // still open.
        dialog = dialogBuilder.create();
        dialog.show();
    }

    /**
     * An empty field returns defaultVal. Any other text is parsed as a long.
     */
    private long parseEditLong(EditText edt, long defaultVal) {

        String val = edt.getText().toString();
        return val.length() > 0 ? Long.parseLong(val) : defaultVal;

    }

    /**
     * Empty hook called with the accepted time in milliseconds and whether it is the start bound.
     */
    public void onDurationSet(long duration, boolean forStart) {
    }


    /**
     * Runs after the progress dialog closes. A launch is recorded first, then at most one
     * follow-up happens: a pending exit goes back, otherwise the rating prompt shows if due,
     * otherwise a finished job shows an interstitial to a non-subscriber.
     */
    @Override
    public void onDialogClosed() {
        // Recorded before the rating check, so this close already counts toward
        // shouldShowRatingPrompt.
        RatingPrompt.INSTANCE.recordLaunch();
        if(exitRequested) {
            exitRequested = false;
            onBackPressed();
        } else if (RatingPrompt.INSTANCE.shouldShowRatingPrompt()) {
            showRateDialog(this);
        }else if(processingDone && !isSubscribed() ) {

            processingDone = false;
            showLanviTec();
        }
        // Resets the ad gate after every close, so the next dialog shows a native ad only after
        // setCanShowAd is called again.
        canShowNativeAd = false;



    }

    /**
     * Static so any AppCompatActivity can show the rating dialog without going through an instance
     * of this class.
     */
    public static void showRateDialog(AppCompatActivity context) {
        RatingPrompt.INSTANCE.showRatingDialog(context);
    }

}

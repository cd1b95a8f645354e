/*
 * Drives a noise-reduction screen: the user picks an audio or video file, and onActivityResult
 * routes it by request code (2, 3 or 4). Audio inputs go through loadInputFile and loadAndProcess
 * into startDenoise on sampleAudioProcessor, while video inputs are handed to the parent's
 * handleVideoInput. The play buttons switch between the original and denoised sources, either on a
 * local AudioPlayer or on the parent's video player, chosen by hasAudioStream. Saving opens a
 * format chooser, checks and later deducts balance for non-pro users, and converts on a worker
 * thread that polls the processor and posts results to uiHandler. Job kind, status and progress
 * are mirrored into shared preferences, so onResume can spot a job that stopped while the screen
 * was away and report it as failed or finished.
 */
package app.jalleria.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arthenica.ffmpegkit.FFmpegKitConfig;
import com.arthenica.ffmpegkit.usecase.ExecuteBinaryResponseHandler;
import com.chibde.visualizer.LineBarVisualizer;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.draranor.adhelper.util.AdType;
import com.draranor.audio_video_manager.newAdController.AdController;
import com.draranor.audio_video_manager.newAdController.AdLoader;
import com.draranor.audio_video_manager.newAdController.InterstitialAdManager;
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory;
import com.draranor.noice_reducer.MediaPicker.MediaPickerActivity;
import com.draranor.noice_reducer.FileChecker;
import com.draranor.noice_reducer.R;
import com.draranor.noice_reducer.activities.NavigationActivity;
import com.draranor.noice_reducer.utilities.User;

import adlisteners.AdLanviTecListener;
import app.analytics.ProcessAnalyticsLogger;
import app.audio.ActionListener;
import app.audio.AudioHistoryAdapter;
import app.audio.AudioPlayer;
import app.audio.AudioProcessor;
import app.audio.CompletionListener;
import app.audio.FFmpegConverter;
import app.media.MediaFileUtils;
import app.audio.JalleRiaHelper;
import app.audio.PromoApp;
import app.audio.PromoAppsAdapter;
import app.audio.ProgressDialogFragment;
import app.audio.ProgressListener;
import balance.BalanceHelper;
import app.jalleria.AppConstants;
import app.jalleria.AppFlags;
import app.jalleria.PromoPurchaseHelper;
import promo.config.RemoteConfigRetriever;
import app.denoise.DenoiseVideoFragment;
import app.ui.dialogs.DialogHelper;
import app.ui.dialogs.LoadingDialogFragment;
import app.ui.dialogs.PremiumErrorDialog;
import app.ui.dialogs.RetryCallback;
import disposal.Disposable;
import lifecycle.Lifecycle2;
import app.media.AppPrefs;
import app.media.AppState;
import app.media.AppUtils;
import app.media.ModelCallback;
import app.media.OutputModelTask;
import evbetix.MediaModel;
import permission.PermissionUseCase;
import app.rating.RatingPrompt;
import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.draranor.cross_promo.helpers.LanviTecType;

import pl.droidsonroids.gif.GifImageView;

/**
 * Main screen for denoising a picked audio or video file, playing the original and denoised
 * versions, and saving the result. hasAudioStream picks the path: when true, the video path runs
 * through the parent fragment; when false, the audio path runs here on audioPlayer,
 * sampleAudioProcessor and progressFragment. Many fields are static, so they outlive a single
 * fragment instance and are shared with the next one.
 */
public class JalleRiaFragment extends DenoiseVideoFragment implements ActionListener, ProgressListener, CompletionListener, View.OnClickListener, Lifecycle2 {

    /**
     * Set in onAttach by casting the host context, so the host activity must implement
     * IntentHandler or attaching throws ClassCastException; its onDismiss is called from the gift
     * box and the balance dialog.
     */
    IntentHandler hostListener;
    /**
     * Passed as-is to each OutputModelTask that is built after a finished save.
     */
    public MediaModel saveTarget;
    /**
     * Rebuilt after each finished save while the host is not finishing, then executed at once; its
     * callback produces the saved-location message shown through onFinishMessage.
     */
    public OutputModelTask fileSaver;
    /**
     * Target of the current save: a content Uri string when custom storage is on, otherwise a file
     * path under AppState.outputDir. The save worker thread writes it; resetProcessing,
     * onFinishMessage and the media scan read it later.
     */
    private String audioOutputPath;
    /**
     * Handshake with the duration probe: the request-code 4 branch clears probeDone, the probe
     * handler writes durationMs and then sets probeDone, and a worker thread waits on probeDone
     * before reading durationMs.
     */
    public boolean probeDone = false;
    public int durationMs;
    /**
     * True only when onCreate did not finish the host; stopPlayback touches the play button icons
     * only while it is set.
     */
    private boolean isUiReady;


    /**
     * Shown for audio inputs; setDisplayMode swaps it with videoPlayerContainer so only one of the
     * two is visible.
     */
    private RelativeLayout visualizerContainer;
    private LinearLayout videoPlayerContainer;
    /**
     * Null until loadPlayer runs, and replaced on every change of source; its mode string is the
     * source it was loaded with, which the source checks compare against.
     */
    private AudioPlayer audioPlayer = null;
    private ImageButton playOriginalButton, playNoiseLessButton, addNewSoundButton, saveButton;
    private TextView currentTimeText, durationText;
    private SeekBar audioSeekBar;
    private RecyclerView recommendedRecycler, promoRecycler;
    private PromoAppsAdapter promoAdapter;
    /**
     * Native ad inside the progress dialog; each new ad on the audio path destroys the previous
     * loader first, and onDone destroys it too.
     */
    public AdLoader progressAdLoader;
    /**
     * Runs the duration probe with probeHandler as its response handler; both are wired up at the
     * end of onCreateView.
     */
    public FFmpegConverter ffmpegHelper;
    public ExecuteBinaryResponseHandler probeHandler;
    /**
     * Base name of the file being saved, without extension; used for the progress dialog title.
     */
    private String savedFileName = "";

    /**
     * Looked up in the host activity's view tree rather than rootView, so it belongs to the
     * activity layout.
     */
    private GifImageView giftBox;
    private PermissionUseCase permissionHelper;

    /**
     * Set when onCreate finished the host at once; onDestroy then clears the stored audio job
     * state.
     */
    private boolean finishedOnCreate = false;
    /**
     * Set in onCreate and cleared in onPause on the audio path; onResume resets the seek bar only
     * while it is true.
     */
    private boolean isResumed;
    /**
     * Only checked for null in saveSettings; the session count itself goes through JalleRiaHelper.
     */
    SharedPreferences prefs;
    /**
     * Static, so each newInstance call replaces it for every instance; the record option in the
     * source dialog disposes it.
     */
    public static Disposable callback;
    /**
     * Bound to the main looper, so anything posted here may touch views and dialogs.
     */
    private Handler uiHandler;
    private LineBarVisualizer visualizer;   // Reference to the visualizer
    /**
     * Analytics source label of the current job, for example "DENOISE_AUDIO" or
     * "DENOISE_AUDIO_SAVE"; cancel logging in onDone reads it.
     */
    private String saveSource = "";
    /**
     * Together with noiselessPlayed, records which sample clip is loaded while no input is picked,
     * so a second click on the same button toggles playback instead of reloading.
     */
    private boolean noisyPlayed = false;
    private boolean noiselessPlayed = false;
    private ProgressDialog loadingDialog;
    private LoadingDialogFragment waitDialogFragment;

    /**
     * Static flag read in onCreate; when true, the new fragment finishes its host straight away.
     */
    public static boolean shouldFinishOnCreate = false;

    /**
     * These statics outlive one fragment instance. A null inputUri means no file is picked and the
     * play buttons use the sample clips; outputFormat holds the last chosen save format.
     */
    public static String inputDuration;
    public static Uri inputUri;
    public static String audioInputFileName;
    public static String outputFormat;
    /**
     * Replaced with a fresh instance by resetPlayerUi; every audio-path progress, finish and ad
     * call goes through this shared dialog.
     */
    public static ProgressDialogFragment progressFragment;
    /**
     * Non-cancelable spinner created in onCreateView; shown while a save is being prepared on the
     * audio path and while a zero duration is probed.
     */
    ProgressDialog savingDialog;

    /**
     * Also gates forwarding of activity and permission results to permissionHelper, so results
     * only reach it after a play click has asked for the permission.
     */
    private boolean adShown = false;           // has the permission check already run?
    /**
     * Set when a play click is held back for the permission request; runPendingActions clears and
     * replays them.
     */
    private boolean pendingPlayNoiseless = false;
    private boolean pendingPlayOriginal = false;

    /**
     * The tag names the permission the helper deals with; this fragment is registered as its
     * callback.
     */
    private void initPermissionHelper(String tag) {
        permissionHelper = new PermissionUseCase(requireActivity(), tag, "NRFragment");
        permissionHelper.setCallback(this);
    }

    /**
     * The fragment is the lifecycle owner, so updates stop when it is destroyed; each change of
     * user type reruns the ad and gift box checks.
     */
    private void observeUserType() {
        User.userType.observe(this, this::onUserTypeChanged2);
    }

    private void onUserTypeChanged2(User.Type type) {
        showAdsIfFree();
        updateGiftVisibility();
    }

    /**
     * Interrupts, cancels and releases the processor, then cleans up by job kind from its output
     * name. A denoise clears temp recordings. A save deletes a partly written output, but only
     * when audioOutputPath is a file that exists.
     */
    private void resetProcessing() {
        sampleAudioProcessor.setInterrupted(true);
        sampleAudioProcessor.cancelFFmpeg();
        sampleAudioProcessor.release();
        if (sampleAudioProcessor.getOutputName().equals(getString(R.string.denoising_process_name))) {
            resetDisplay();
        } else if (sampleAudioProcessor.getOutputName().equals(getString(R.string.saving_audio_process_name)) && FileChecker.isValidFile(audioOutputPath)) {
            new File(audioOutputPath).delete();
        }
    }

    /**
     * Posted to the main thread, so the lookup runs after the current work; a player made before
     * it runs, such as the one in resetPlayerUi during onCreateView, gets visualizer while it is
     * still null.
     */
    private void setupVisualizer() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Looked up inside rootView; the colour and density are applied only when the view
                // exists.
                visualizer = (LineBarVisualizer) findViewInRoot(R.id.visualizer);
                if (visualizer != null) {
                    visualizer.setColor(ContextCompat.getColor(getContext(), R.color.white));
                    visualizer.setDensity(70);
                }
            }
        });
    }

    /**
     * Needs audioSeekBar, durationText and currentTimeText to be found already, which is why
     * onCreateView calls setupSeekBar first. The sample clip is loaded without playing.
     */
    private void resetPlayerUi() {
        audioSeekBar.setProgress(0);
        // A new dialog instance replaces the static one, with this fragment as its cancel
        // listener, which reaches onDone.
        progressFragment = new ProgressDialogFragment();
        progressFragment.setCancelListener(this);
        setDisplayName(getResources().getString(R.string.sample_file_name));
        durationText.setText(formatDuration(0));
        updateCurrentTime(0);
        loadPlayer("NOISY", false);
    }

    /**
     * Compares against the exact string the player was loaded with, so a file path and a content
     * Uri for the same file count as different sources.
     */
    private boolean isPlayerSource(String targetUri) {
        return audioPlayer != null && audioPlayer.mode.equals(targetUri);
    }

    private boolean isLoadedSource(String targetUri) {
        return audioPlayer != null && audioPlayer.mode.equals(targetUri);
    }

    /**
     * Objects.equals keeps the comparison null-safe when the parent has no source yet.
     */
    private boolean isVideoSource(String targetUri) {
        return player != null && Objects.equals(getSource(), targetUri);
    }

    private boolean isVideoLoaded(String src) {
        return player != null && Objects.equals(getSource(), src);
    }

    /**
     * Returns false and shows a warning when the stored balance is below the required amount,
     * which makes onSaveClicked stop. The negative button opens the rewarded ad flow and the
     * positive one calls hostListener.onDismiss. Example: balance 120000 and required 180000 gives
     * the dialog and false; balance 180000 gives true with no dialog.
     */
    private boolean hasEnoughBalance(int required) {
        long balance = BalanceHelper.getInstance(getContext()).getBalance();
        if (balance < required) {
            DialogHelper.showInsufficientBalanceWarning(getContext(), "Your Balance: " + JalleRiaHelper.formatMinutes(balance), new DialogHelper.DialogCallback() {
                @Override
                public void onNegative() {
                    showAdThenSave();
                }

                @Override
                public void onPositive() {
                    hostListener.onDismiss();
                }
            });
            return false;
        }
        return true;
    }

    /**
     * Stores the callback statically before creating the fragment, so the latest call wins for all
     * instances.
     */
    public static JalleRiaFragment newInstance(Disposable _callback) {
        callback = _callback;
        return new JalleRiaFragment();
    }

    /**
     * Returns true only the first time it is called and only while the permission is missing.
     */
    private boolean shouldShowAd() {
        boolean hasPerm = permissionHelper.getPermissionHelper().isGranted(requireContext());
        boolean show = !adShown && !hasPerm;

        // Set whatever the result, so later clicks go straight to playback even if the permission
        // is still missing.
        adShown = true;
        return show;
    }

    /**
     * Shows the premium error dialog; retrying raises AdController's retry count by one and starts
     * the rewarded ad again. It runs as the dismiss action of the rewarded ad set up in
     * showAdThenSave.
     */
    private void showInterstitialAd() {
        PremiumErrorDialog.showErrorDialog((AppCompatActivity) appContext, new RetryCallback() {
            @Override
            public void onRetry() {
                AdController.Companion.setRetryCount(AdController.Companion.getRetryCount() + 1);
                showAdThenSave();
            }
        });
    }

    /**
     * Blanks the input, the file name display and every stored job key, so onResume finds no stale
     * running or finished job for the previous input.
     */
    private void clearPreferences() {
        resetDisplay();
        fileNameText.setText("");
        inputUri = null;
        JalleRiaHelper.putStringPref("input_file_key", "", getContext());
        JalleRiaHelper.putStringPref("wav_file_loc_key", "", getContext());
        JalleRiaHelper.putStringPref("processing_msg_status", "", getContext());
        JalleRiaHelper.putStringPref("is_denoise_process", "", getContext());
        JalleRiaHelper.putIntPref("processing_running_status", 0, getContext());
        JalleRiaHelper.putIntPref("processing_finish_status", 0, getContext());
        JalleRiaHelper.putIntPref("process_status_showed", 0, getContext());
        JalleRiaHelper.putIntPref("processing_interrupted_status", 0, getContext());
    }

    /**
     * Runs as the reward action of the rewarded ad: it adds 300000 to the balance and shows the
     * new total along with the amount string from resources.
     */
    private void addBalanceFromAd() {
        BalanceHelper.getInstance(appContext).addBalance(300000L);
        long balance = BalanceHelper.getInstance(appContext).getBalance();
        DialogHelper.showMessage(appContext, "Balance: " + JalleRiaHelper.formatMinutes(balance) + "\n(+" + getString(R.string.watch_ad_min) + " Added)");
    }

    /**
     * Posts the temp-file cleanup to the main thread; calls made before onCreateView creates
     * uiHandler do nothing.
     */
    private void resetDisplay() {
        Handler handler = uiHandler;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    MediaFileUtils.clearTempFiles();
                }
            });
        }
    }

    /**
     * The preference file is named after the context's class simple name and opened in private
     * mode 0.
     */
    private void initPrefs() {
        prefs = getContext().getSharedPreferences(getContext().getClass().getSimpleName(), 0);
    }

    // Replays a play request that waited for the permission result
    private void runPendingActions() {
        // Each flag is cleared before its call, and the original clip is handled before the
        // denoised one when both are pending.
        if (pendingPlayOriginal) {
            pendingPlayOriginal = false;
            onPlayOriginal(null);
        }
        if (pendingPlayNoiseless) {
            pendingPlayNoiseless = false;
            onPlayNoiseless(null);
        }
    }

    /**
     * Source is either a marker string such as "NOISY" or "NOISE_LESS", which the play handlers
     * use for the sample clips, or an input Uri or file path. The old player is released first and
     * the seek bar and time reset; the new one starts only when autoPlay is true, and the duration
     * label always shows the new player's duration.
     */
    private void loadPlayer(String source, boolean autoPlay) {
        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer.stopPlayback();
            audioPlayer = null;
            audioSeekBar.setProgress(0);
            updateCurrentTime(0);
        }
        audioPlayer = new AudioPlayer(getHostActivity(), getContext(), source, this, visualizer);
        if (autoPlay) {
            audioPlayer.startPlayback();
        }
        durationText.setText(formatDuration(audioPlayer.getMediaDuration()));
        updateCurrentTime(0);
    }

    /**
     * Falls back to the start placeholder string when no player exists or the time is negative;
     * otherwise JalleRiaHelper formats the milliseconds.
     */
    private String formatDuration(long milliseconds) {
        if (audioPlayer != null && milliseconds >= 0L) {
            return JalleRiaHelper.formatDuration(milliseconds);
        }
        return getString(R.string.media_duration_start);
    }

    private void requestPermission() {
        permissionHelper.requestPermission(requireActivity());
    }

    /**
     * Both the parent's player and audioPlayer stop before the source dialog opens.
     */
    public void onAddNewSoundClicked() {
        stopPlayback();
        if (audioPlayer != null) stopPlayer();
        showInputSourceDialog();
    }

    /**
     * Acts only when the last stored job was an audio save or a video conversion. It records a
     * launch, stores the session count, then shows either the rating prompt or, for free users
     * while the fragment is still attached, an interstitial ad.
     */
    public void checkSavingStatus() {
        String audioDenoiseStatus = JalleRiaHelper.getStringPref("is_denoise_process", getContext());
        String videoDenoiseStatus = JalleRiaHelper.getStringPref("is_video_denoise_process", getContext());

        if ((audioDenoiseStatus != null && audioDenoiseStatus.equals("Saving Audio"))
                || (videoDenoiseStatus != null && videoDenoiseStatus.equals("Video conversion"))) {
            RatingPrompt ratingPrompt = RatingPrompt.INSTANCE;
            ratingPrompt.recordLaunch();
            saveSettings();
            if (ratingPrompt.shouldShowRatingPrompt()) {
                NavigationActivity.showRatingPrompt((AppCompatActivity) requireActivity());
            } else {
                // The ad is skipped once the fragment is leaving or the user is not free, because
                // requireActivity would fail on a detached fragment.
                if (isDetached() ||
                        isRemoving() ||
                        !isAdded() ||
                        User.userType.getValue() != User.Type.FREE) {
                    return;
                }
                InterstitialAdManager.Companion.getInstance().showAdWithCallback(requireActivity(), new AdLanviTecListener() {
                    @Override
                    public void onAdTriggered(AdType adType) {

                    }

                    @Override
                    public void onLanviTecTriggered(LanviTecType lanviTecType) {

                    }
                });
            }
        }
    }

    /**
     * On the audio path the first click may be held back for the permission request. With no
     * input, the button loads or toggles the sample "NOISE_LESS" clip; with an input, it plays the
     * denoised wav stored in preferences. On the video path it needs a finished denoise and an
     * existing output file.
     */
    public void onPlayNoiseless(View view) {
        if (!hasAudioStream) {
            // first click: check the permission before playing
            if (shouldShowAd()) {
                pendingPlayNoiseless = true;
                requestPermission();
                return;
            }
            // Path of the denoised wav written by the processor; a missing key or file gives the
            // not-found toast instead of playing.
            String path = JalleRiaHelper.getStringPref("rnnoise_noiseless_wav_path", appContext);
            if (inputUri == null) {
                // Reloads when no player exists or the denoised sample is not the one loaded;
                // otherwise the same clip is paused or resumed.
                if (audioPlayer == null || !noiselessPlayed) {
                    noiselessPlayed = true;
                    noisyPlayed = false;

                    stopPlayback();
                    loadPlayer("NOISE_LESS", true);
                    playNoiseLessButton.setImageResource(R.drawable.play_noiseless_pressed);
                } else
                    togglePlayback(false);
            } else if (path == null)
                showToast(getString(R.string.denoised_file_not_found), Toast.LENGTH_SHORT);
            else if (!(new File(path).exists()))
                showToast(getString(R.string.denoised_file_not_found), Toast.LENGTH_SHORT);
            else if (isPlayerSource(path))
                togglePlayback(false);
            else {
                stopPlayback();
                loadPlayer(path, true);
                playNoiseLessButton.setImageResource(R.drawable.play_noiseless_pressed);
            }
        } else {
            String path = JalleRiaHelper.getStringPref("noiseless-video-file-path", appContext);
            // Switching needs the parent's player to exist; without it the click changes nothing.
            if (outputFilePath != null && new File(path).exists() && denoisedDone) {
                if (isVideoSource(path))
                    toggleVideoPlayback(false);
                else {
                    if (player != null) {
                        pausePlayback();
                        releasePlayer();
                        setMediaPath(path);
                        playNoiseLessButton.setImageResource(R.drawable.play_noiseless_pressed);
                        playOriginalButton.setImageResource(R.drawable.play_original);
                    }
                }
            } else showToast(getString(R.string.denoise_video_first), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Mirrors onPlayNoiseless for the original source: the picked input Uri, the "NOISY" sample
     * clip when nothing is picked, or the picked video on the video path.
     */
    public void onPlayOriginal(View view) {
        if (!hasAudioStream) {
            // first click: check the permission before playing
            if (shouldShowAd()) {
                pendingPlayOriginal = true;
                requestPermission();
                return;
            }
            if (inputUri != null) {
                // Compares with the same Uri string that loadPlayer received, so a second click
                // pauses or resumes rather than reloading.
                if (isLoadedSource(inputUri.toString()))
                    togglePlayback(true);
                else {
                    stopPlayback();
                    loadPlayer(inputUri.toString(), true);
                    playOriginalButton.setImageResource(R.drawable.play_pressed);
                }
            } else if (audioPlayer == null || !noisyPlayed) {
                noisyPlayed = true;
                noiselessPlayed = false;
                stopPlayback();
                loadPlayer("NOISY", true);
                playOriginalButton.setImageResource(R.drawable.play_pressed);
            } else togglePlayback(true);
        } else {
            if (videoUri != null) {
                if (isVideoLoaded(videoUri.toString()))
                    toggleVideoPlayback(true);
                else {
                    if (player != null) {
                        pausePlayback();
                        releasePlayer();
                        setMediaUri(videoUri);
                        playOriginalButton.setImageResource(R.drawable.play_pressed);
                        playNoiseLessButton.setImageResource(R.drawable.play_noiseless);
                    }
                }
            } else showToast(getString(R.string.import_video_to_denoise), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onStarted() {
        runPendingActions();
    }

    /**
     * Validates the input, makes sure output storage is set up and the balance suffices, then
     * opens a format chooser. Audio-only inputs get three audio formats; video inputs get audio
     * formats plus video formats, with the source container marked fastest.
     */
    public void onSaveClicked() {
        // The retry limit comes from remote config and the counter starts at zero for each save
        // attempt; showInterstitialAd raises it on every retry.
        AdController.Companion.setMaxRetryCount(RemoteConfigRetriever.getInstance().getRetryCount(appContext));
        AdController.Companion.setRetryCount(0);
        if (inputUri == null && videoUri == null) {
            showToast("Select a file to denoise", Toast.LENGTH_LONG);
        } else {
            // In video mode a picked audio Uri alone is not enough; a video must be loaded.
            if (hasAudioStream && videoUri == null) {
                showToast("Select a file to denoise", Toast.LENGTH_LONG);
                return;
            }
            // The video path reuses inputUri, so the balance deduction after a save has a Uri to
            // measure.
            if (inputUri == null) inputUri = videoUri;
            // When legacy storage is reported, the user is sent to pick an output folder and must
            // press save again; the folder result arrives in onActivityResult.
            boolean hasPermission = !MediaFileUtils.isLegacyStorage(requireContext());
            if (!hasPermission) {
                DialogHelper.openDocumentTree(getActivity(), appContext);
                return;
            } else {
                // The flag is reset to 0 on every new pick and set to 1 after the first successful
                // save, so a non-pro user is charged only once per input. The required amount is
                // the duration of the denoised wav.
                if (JalleRiaHelper.getIntPref("is_deducted_from_balance", appContext) == 0 && !JalleRiaHelper.isProUser(appContext)) {
                    long requiredBalance = JalleRiaHelper.getMediaDuration(getContext(), new File(JalleRiaHelper.getStringPref("rnnoise_noiseless_wav_path", appContext)));
                    if (!hasEnoughBalance((int) requiredBalance))
                        return;
                }
                if (!hasAudioStream) {
                    stopPlayback();
                    if (JalleRiaHelper.getStringPref("rnnoise_noiseless_wav_path", appContext) != null && new File(JalleRiaHelper.getStringPref("rnnoise_noiseless_wav_path", appContext)).exists()) {
                        // Only a notice; saving still goes ahead without a network.
                        if (!JalleRiaHelper.isNetworkAvailable(getHostActivity()))
                            showToast(getString(R.string.connect_to_internet_to_support), Toast.LENGTH_LONG);
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.FormatAlertDialogStyle);
                        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.single_textview_saveoption) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                View view = super.getView(position, convertView, parent);
                                return view;
                            }
                        };
                        // Add text items to the adapter
                        adapter.add("Wav");
                        adapter.add("Aac");
                        adapter.add("Mp3");

                        // Create and show the custom dialog
                        builder.setTitle("Choose Format")
                                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The array is read but its result is not used; the chosen
                                        // adapter item itself, such as "Mp3", becomes the format.
                                        getResources().getStringArray(R.array.audioSaveOptions);
                                        saveSource = "DENOISE_AUDIO_SAVE";
                                        saveAudio(adapter.getItem(which), saveSource);
                                    }
                                });

                        // Create the dialog
                        final Dialog dialog = builder.create();
                        dialog.show();
                        // Set the width to 70% of the screen width
                        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                        layoutParams.copyFrom(dialog.getWindow().getAttributes());
                        int screenWidth = getResources().getDisplayMetrics().widthPixels;
                        int dialogWidth = (int) (screenWidth * 0.7); // Set dialog width to 70% of screen width
                        layoutParams.width = dialogWidth;
                        dialog.getWindow().setAttributes(layoutParams);
                    } else {
                        showToast(getString(R.string.denoise_av_first), Toast.LENGTH_SHORT);
                    }
                } else {
                    // Pauses the parent's video first when it is playing; the second argument says
                    // whether the original video is the loaded source.
                    if (updating) {
                        boolean isInputVideo = isVideoSource(videoUri.toString());
                        toggleVideoPlayback(isInputVideo);
                    }
                    if (outputFilePath != null && (new File(outputFilePath).exists())) {
                        // Create AlertDialog
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.CustomAlertDialogStyle);

                        // Create custom adapter
                        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.single_textview_saveoption) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                TextView tv = (TextView) super.getView(position, convertView, parent);

                                // Section titles at positions 0 and 4
                                if ((position == 0 || position == 4) && tv.getText().toString().contains("FORMAT")) {
                                    tv.setTextColor(ContextCompat.getColor(appContext, R.color.formatTitleColor));
                                } else {
                                    tv.setTextColor(ContextCompat.getColor(appContext, R.color.white));
                                    tv.setTypeface(null, Typeface.NORMAL);
                                }

                                return tv;
                            }
                        };

                        // Video formats
                        String[] videoFormats = new String[]{"MP4", "3GP", "FLV", "WMV", "MPG", "MPEG", "MOV", "AVI", "M4V", "MTS", "VOB"};
                        // Text after the last dot, e.g. "clip.mov" gives "mov"; a name with no dot
                        // gives the whole name.
                        String videoFormatToCompare = videoName.substring(videoName.lastIndexOf('.') + 1, videoName.length());
                        // Build list items
                        adapter.add("AUDIO FORMAT"); // Title for Audio section
                        adapter.add("wav");
                        adapter.add("aac");
                        adapter.add("mp3");

                        adapter.add("VIDEO FORMAT"); // Title for Video section

                        // Add video formats with selectable items
                        if (!videoFormatToCompare.equalsIgnoreCase("mkv"))
                            adapter.add(videoFormatToCompare.toLowerCase() + " (Fastest)");

                        // MKV always gets its own entry; it carries the fastest tag only when
                        // priorityLevel is 0, and an mkv input is not listed twice.
                        if (AppConstants.priorityLevel == 0)
                            adapter.add("MKV".toLowerCase() + " (Fastest)");
                        else
                            adapter.add("MKV".toLowerCase());

                        for (String vFormat : videoFormats) {
                            if (!videoFormatToCompare.equalsIgnoreCase(vFormat))
                                adapter.add(vFormat.toLowerCase(Locale.ENGLISH));
                        }

                        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Lowercased so that title, audio and fastest checks all compare
                                // in lower case.
                                String formatSelected = adapter.getItem(which).toLowerCase(Locale.ENGLISH);
                                // Handle title clicks or selection
                                if (formatSelected.equals("audio format") || formatSelected.equals("video format")) {
                                    Toast.makeText(getContext(), "Please select a format", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // Saving to VOB needs custom storage; without it the user is sent
                                // to pick a folder and must choose again.
                                if (isVobFormat(formatSelected)) {
                                    boolean hasPermission = MediaFileUtils.isSafStorage(appContext);
                                    if (!hasPermission) {
                                        DialogHelper.openDocumentTree(getHostActivity(), appContext);
                                        return;
                                    }
                                }
                                boolean isAudioFormat = formatSelected.equals("mp3") ||
                                        formatSelected.equals("wav") ||
                                        formatSelected.equals("aac");
                                // Audio formats go through the same saveAudio path as audio-only
                                // inputs, with the original-case adapter item as the format.
                                if (isAudioFormat) {
                                    saveSource = "DENOISE_VIDEO_SAVE_AUDIO_FORMAT";
                                    saveAudio(adapter.getItem(which), saveSource);
                                    return;
                                }
                                boolean isFastest = formatSelected.contains("(fastest)");
                                if (isFastest) {
                                    // Strips the tag, e.g. "mov (fastest)" becomes "mov"; both
                                    // branches then save through the parent's saveWithFormat.
                                    String formatToSave = formatSelected.replace("(fastest)", "").trim();
                                    setAnalyticsEvent("DENOISE_VIDEO_SAVE");
                                    saveWithFormat(formatToSave);
                                } else {
                                    setAnalyticsEvent("DENOISE_VIDEO_SAVE");
                                    saveWithFormat(formatSelected);
                                }
                            }
                        });

                        AlertDialog dialog = builder.create();
                        // Keeps the scrollbar visible so users notice the list holds more formats
                        // than fit.
                        dialog.getListView().setScrollbarFadingEnabled(false);
                        dialog.show();
                        // Fixes the dialog at 260 by 400 dp after it is shown.
                        dialog.getWindow().setLayout(JalleRiaHelper.dpToPx(getHostActivity(), 260), JalleRiaHelper.dpToPx(getHostActivity(), 400));
                    } else {
                        showToast(getString(R.string.denoise_av_first), Toast.LENGTH_SHORT);
                    }
                }
            }
        }
    }

    @Override
    public void hideProgress() {
        getAdBanner().release();
        if (hasAudioStream) {
            super.hideProgress();
        } else {
            if (progressFragment != null && progressFragment.isAdded()) {
                progressFragment.dismissAllowingStateLoss();
            }
        }
    }

    /**
     * Stores into the static field, so the value outlives this instance and is read by
     * getInputDuration and loadInputFile.
     */
    public void setInputDuration(String duration) {
        inputDuration = duration;
    }

    public void updatePromoList(ArrayList<PromoApp> newList) {
        // Replaces the adapter's items; loadRecommendedApps feeds it the top three apps.
        promoAdapter.setItems(getContext(), newList);
    }

    public void setInputFileName(String fileName) {
        audioInputFileName = fileName;
    }

    @Override
    public void onInterrupted() {
        playNoiseLessButton.setImageResource(R.drawable.play_noiseless);
        playOriginalButton.setImageResource(R.drawable.play_original);
    }

    @Override
    public void onMessage(String message) {
        Runnable action = message.equals("DEVICE_NOT_SUPPORTED") ?
                createFfmpegNotSupportedAction() :
                message.contains("No space left on device") ?
                        createErrorAction(getResources().getString(R.string.low_space_error_msg)) :
                        createErrorAction(getResources().getString(R.string.denoising_failed_msg));

        uiHandler.postDelayed(action, 200L);
    }

    /**
     * On the audio path this callback means the user cancelled. It is logged as cancelled, the job
     * is reset, and a cancelled save deletes any output at lastOutputPath. The sample is reloaded without
     * playing. A cancelled denoise also forgets the input.
     */
    @Override
    public void onDone() {
        // The progress ad is torn down on both paths before anything else.
        if (progressAdLoader != null) progressAdLoader.destroy();
        if (hasAudioStream) {
            super.onDone();
        } else {
            // The 200 ms delay gives the cancel callback time to return before the dialog is
            // dismissed and the job reset.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ProcessAnalyticsLogger.INSTANCE.logCanceled(requireContext(), saveSource);
                    hideProgress();
                    sampleAudioProcessor.setInterrupted(true);
                    sampleAudioProcessor.setRunningStatus(false);
                    // The running status stored in preferences is cleared only when
                    // JalleRiaHelper's flag is on.
                    if (JalleRiaHelper.isFlagEnabled(getContext()))
                        JalleRiaHelper.putIntPref("processing_running_status", 0, getContext());
                    resetProcessing();
                    if (sampleAudioProcessor.getOutputName().equals(getString(R.string.denoising_process_name))) {
                        inputUri = null;
                        setDisplayName("");
                    }

                    String cancelMessage = String.format(
                            getResources().getString(R.string.process_cancelled_message),
                            sampleAudioProcessor.getOutputName()
                    );
                    DialogHelper.showMessage(getContext(), cancelMessage);
                    String lastOutput = AppState.lastOutputPath;
                    // Runs only for a cancelled save with a recorded output, so a cancelled
                    // denoise never deletes a saved file.
                    if (lastOutput != null && sampleAudioProcessor.getOutputName().equals(getString(R.string.saving_audio_process_name))) {
                        DocumentFile.fromSingleUri(appContext, Uri.parse(lastOutput)).delete();
                    }
                    loadPlayer("NOISY", false);
                }
            }, 200L);
        }
    }

    /**
     * Case-insensitive, so "VOB" and "vob" both match.
     */
    public boolean isVobFormat(String format) {
        if (format.equalsIgnoreCase("vob")) return true;
        return false;
    }

    /**
     * Sets up the rewarded ad: earning the reward adds balance, and closing the ad opens the retry
     * dialog, whose retry comes back here.
     */
    public void showAdThenSave() {
        rewardedAdManager.setRewardRunnable(new Runnable() {
            @Override
            public void run() {
                addBalanceFromAd();
            }
        });
        rewardedAdManager.setDismissRunnable(new Runnable() {
            @Override
            public void run() {
                showInterstitialAd();
            }
        });
        rewardedAdManager.showRewardedAd(appContext);
    }

    @Override
    public void onProgress(int progress) {
        if (audioPlayer != null) {
            // Update the SeekBar as audio plays
            audioSeekBar.setMax(audioPlayer.getMediaDuration());
            audioSeekBar.setProgress(progress);
            updateCurrentTime(progress);
        }
    }

    public void showToast(String msg, int duration) {
        Toast.makeText(getContext(), msg, duration).show();
    }

    /**
     * Preferences are written first so onResume can report the job if the process dies. The local
     * player is dropped before processing, and a missing input stops with a message before any ad
     * is shown.
     */
    public void startDenoise() {
        JalleRiaHelper.putStringPref("is_denoise_process", getString(R.string.denoising_process_name), getContext());
        JalleRiaHelper.putStringPref("processing_msg_status", getResources().getString(R.string.noise_reduced), getContext());
        sampleAudioProcessor.setOutputName(getString(R.string.denoising_process_name));
        if (audioPlayer != null) {
            audioPlayer.stopPlayback();
            audioPlayer = null;
        }
        if (inputUri == null) {
            DialogHelper.showMessage(getContext(), getString(R.string.invalid_audio_file));
            return;
        }
        showAdIfFree();

        sampleAudioProcessor.denoise(inputUri.toString(), audioInputFileName);
    }

    /**
     * Prepares the output name and location on the calling thread, records the job in preferences,
     * then hands conversion to a worker thread. Example: an input named "song.mp3" gives the base
     * name "song_denoised_", made unique and given the chosen extension; a name with no dot, or
     * whose only dot is at index 0, keeps "denoised_".
     */
    public void saveAudio(final String format, String source) {
        String name = "denoised_";
        // Cleared first, so onDone never deletes the output of an earlier save if this one is
        // cancelled before a target exists.
        AppState.lastOutputPath = null;
        ProcessAnalyticsLogger.INSTANCE.logStarted(requireContext(), source);
        File dir = new File(AppState.outputDir);
        if (!dir.exists())
            dir.mkdirs();
        if (hasAudioStream)
            showProgressDialog();
        // The processor flags are reset before the worker starts, because its polling loop ends as
        // soon as either finished or interrupted is true.
        sampleAudioProcessor.setInterrupted(false);
        sampleAudioProcessor.setRunningStatus(true);
        JalleRiaHelper.putIntPref("video_processing_running_status", 1, fragmentContext);
        sampleAudioProcessor.setFinishStatus(false); // Reset the finish status on start
        sampleAudioProcessor.setOutputName(getString(R.string.saving_audio_process_name));     // Save As Process
        outputFormat = format;
        // Seeds the processor status at 0 with a total of 100.0 and the conversion message that
        // names the format.
        AudioProcessor.setStatus(0, 100.0, "Converting To " + outputFormat + " & Saving..");
        String inputName = audioInputFileName;
        String timeSuffix = "_denoised_";
        try {
            if (inputName.lastIndexOf('.') > 0) {
                name = inputName.substring(0, inputName.lastIndexOf('.')) + timeSuffix;
            }
        } catch (Exception e1) {
        }
        String dirPath = AppConstants.rootDir;
        final String finalOutputPath;
        // uniqueFileName picks a base name that does not clash in rootDir; the same base name is
        // reused for the notification, the progress title and the final message.
        final String fileName = AudioHistoryAdapter.uniqueFileName(dirPath + "/", name, format);
        savedFileName = fileName;
        sampleAudioProcessor.updateNotificationTitle("Saving: " + fileName);
        // finalOutputPath follows the custom-folder setting and is used later only to remove a
        // partial file when the save does not finish.
        if (AppPrefs.INSTANCE.isSafFolderSelected())
            finalOutputPath = dirPath + "/" + fileName + "." + format;
        else
            finalOutputPath = AppState.outputDir + "/" + fileName + "." + format;

        // The same message and job kind go under both the audio and the video keys, so the resume
        // and rating checks of either path see this save.
        JalleRiaHelper.putStringPref("processing_msg_status", "Audio Saved In : " + finalOutputPath, getContext());
        JalleRiaHelper.putStringPref("is_denoise_process", getString(R.string.saving_audio_process_name), getContext());

        JalleRiaHelper.putStringPref("video_processing_msg_status", "Audio Saved In : " + finalOutputPath, getContext());
        JalleRiaHelper.putStringPref("is_video_denoise_process", getString(R.string.saving_audio_process_name), getContext());
        // Only the audio path shows the spinner; the video path showed its progress dialog above
        // instead.
        if (!hasAudioStream)
            savingDialog.show();

        // Worker thread for the save. It creates the output target, starts the conversion, then
        // polls every 200 ms until the processor reports finished or interrupted. UI work after
        // that is posted back to uiHandler, because dialogs and views may only be touched on
        // the main thread.
        new Thread(new Runnable() {
            Uri documentUri;

            @Override
            public void run() {
                try {
                    boolean storageEnabled = MediaFileUtils.isSafStorage(appContext);

                    // With custom storage, the output is a document created through the storage
                    // framework, so audioOutputPath holds a content Uri string. Otherwise it holds
                    // a plain file path under AppState.outputDir. Both are also kept in
                    // AppState.lastOutputPath, which onDone deletes through DocumentFile when the
                    // user cancels.
                    if (storageEnabled) {
                        Uri outputUri = JalleRiaHelper.createOutputFile(appContext, fileName, format, true, "Denoised").uri;
                        audioOutputPath = outputUri.toString();
                        AppState.lastOutputPath = outputUri.toString();
                    } else {
                        savingDialog.dismiss();
                        String uniqueFileName = MediaFileUtils.uniqueFileName(fileName, format, true, false);
                        audioOutputPath = AppState.outputDir + "/" + uniqueFileName + "." + format;
                        AppState.lastOutputPath = audioOutputPath;
                    }
                    // The title uses the unique base name plus format, e.g. "song_denoised_.mp3"
                    // when no clash exists.
                    progressFragment.setTitleText(savedFileName + "." + format);
                    sampleAudioProcessor.saveAudio(JalleRiaHelper.getStringPref("rnnoise_noiseless_wav_path", appContext), audioOutputPath, format);
                    savingDialog.dismiss();
                    while (!sampleAudioProcessor.isFinished() && !sampleAudioProcessor.isInterrupted()) {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                } catch (Exception e) {
                    // On any failure while setting up or starting the conversion, the failure is
                    // logged and an error message is posted to the main thread; execution then
                    // falls through to the finish check below.
                    e.printStackTrace();
                    ProcessAnalyticsLogger.INSTANCE.logFailed(requireContext(), source);
                    DocumentFile.fromSingleUri(appContext, documentUri).delete();
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            savingDialog.dismiss();
                            DialogHelper.showMessage(appContext, "Sorry!...Processing Failed");
                        }
                    });
                }
                // Computed after the wait; an interrupted job counts as unfinished even when the
                // processor also reports finished.
                final boolean isFinished = sampleAudioProcessor.isFinished() && !sampleAudioProcessor.isInterrupted();

                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinished) {
                            sampleAudioProcessor.notifier.setTitle("Audio Saved");
                            sampleAudioProcessor.notifier.updateNotification("click here to open the app", true);
                            // Deducts the input's duration once per input for non-pro users and
                            // marks the input as charged.
                            if (JalleRiaHelper.getIntPref("is_deducted_from_balance", appContext) == 0 && !JalleRiaHelper.isProUser(appContext)) {
                                JalleRiaHelper.putIntPref("is_deducted_from_balance", 1, appContext);
                                BalanceHelper.getInstance(appContext).deductBalance(JalleRiaHelper.getUriDuration(appContext, inputUri));
                                // Shakes the info button on the first two charged saves only: the
                                // counter goes 0 to 1, then 1 to 2, and stops shaking at 2.
                                int shakeCount = JalleRiaHelper.getIntPref("info_button_shake_status", appContext);
                                if (shakeCount < 2) {
                                    JalleRiaHelper.putIntPref("info_button_shake_status", shakeCount + 1, appContext);
                                    JalleRiaHelper.shakeView(infoButton, 250, 5);
                                }
                            }
                            // Skipped when the host is finishing, so no OutputModelTask is started
                            // for a closing screen. Its callback reports the saved location
                            // through onFinishMessage. If the Uri cannot be turned back into a path, it
                            // falls back to building the text from the folder name.
                            if (!getHostActivity().isFinishing()) {
                                JalleRiaHelper.putStringPref("folder_name", "Noise_Reducer/Audio", appContext);
                                JalleRiaHelper.putStringPref("file_name", fileName, appContext);
                                // The two callbacks differ only in their fallback text: this one
                                // leaves out the file when name or format is null, while the pro
                                // one always builds the path and puts a line break after the
                                // label.
                                if (!JalleRiaHelper.isProUser(appContext)) {
                                    fileSaver = new OutputModelTask(appContext, JalleRiaHelper.getStringPref("folder_name", appContext), JalleRiaHelper.getStringPref("file_name", appContext) + "." + format, saveTarget, new ModelCallback() {
                                        @Override
                                        public void onModelReady(MediaModel model) {
                                            String outputPath = null;
                                            String nameOfFile = null;
                                            try {
                                                if (AppPrefs.INSTANCE.isSafFolderSelected()) {
                                                    outputPath = MediaFileUtils.getPathFromUri(appContext, Uri.parse(audioOutputPath));
                                                } else {
                                                    outputPath = audioOutputPath;
                                                }
                                                onFinishMessage(getString(R.string.audio_saved_in) + " " + outputPath);
                                            } catch (Exception e) {
                                                if (MediaFileUtils.isSafStorage(appContext)) {
                                                    DocumentFile outputDir = DocumentFile.fromTreeUri(appContext, Uri.parse(AppPrefs.INSTANCE.getSafFolderUri(appContext.getApplicationContext())));
                                                    nameOfFile = outputDir.getName();
                                                    nameOfFile = nameOfFile + "/" + "Noise_Reducer";

                                                    onFinishMessage(getString(R.string.audio_saved_in) + " " + nameOfFile + "/" + fileName + "." + format);
                                                } else {
                                                    nameOfFile = AppState.outputDir;
                                                    if (fileName != null && format != null) {
                                                        onFinishMessage(getString(R.string.audio_saved_in) + " " + nameOfFile + "/" + fileName + "." + format);
                                                    } else {
                                                        onFinishMessage("Audio Saved: ");
                                                    }
                                                }
                                            }
                                        }
                                    });
                                } else {
                                    fileSaver = new OutputModelTask(appContext, JalleRiaHelper.getStringPref("folder_name", appContext), JalleRiaHelper.getStringPref("file_name", appContext) + "." + format, saveTarget, new ModelCallback() {
                                        @Override
                                        public void onModelReady(MediaModel model) {
                                            String nameOfFile = null;
                                            String outputPath = null;
                                            try {
                                                if (AppPrefs.INSTANCE.isSafFolderSelected()) {
                                                    outputPath = MediaFileUtils.getPathFromUri(appContext, Uri.parse(audioOutputPath));
                                                } else {
                                                    outputPath = audioOutputPath;
                                                }
                                                onFinishMessage(getString(R.string.audio_saved_in) + " " + outputPath);
                                            } catch (Exception e) {
                                                if (MediaFileUtils.isSafStorage(appContext)) {
                                                    DocumentFile outputDir = DocumentFile.fromTreeUri(appContext, Uri.parse(AppPrefs.INSTANCE.getSafFolderUri(appContext.getApplicationContext())));
                                                    nameOfFile = outputDir.getName();
                                                    nameOfFile = nameOfFile + "/" + "Noise_Reducer";

                                                } else {
                                                    nameOfFile = AppState.outputDir;
                                                }
                                                onFinishMessage(getString(R.string.audio_saved_in) + " \n" + nameOfFile + "/" + fileName + "." + format + " ");
                                            }
                                        }
                                    });
                                }
                                fileSaver.execute();
                            }
                        }
                        // With the flag on, every finish and running status is cleared; otherwise
                        // the video keys are marked finished with a success message for the resume
                        // logic to pick up.
                        if (JalleRiaHelper.isFlagEnabled(getContext())) {
                            JalleRiaHelper.putIntPref("processing_finish_status", 0, getContext());
                            JalleRiaHelper.putIntPref("video_processing_finish_status", 0, fragmentContext);
                            JalleRiaHelper.putIntPref("video_processing_running_status", 0, fragmentContext);
                        } else {
                            JalleRiaHelper.putIntPref("video_processing_finish_status", 1, fragmentContext);
                            JalleRiaHelper.putStringPref("video_processing_msg_status", "Audio Saved Successfully", fragmentContext);
                            JalleRiaHelper.putIntPref("video_processing_running_status", 0, fragmentContext);
                        }
                        // Asks the media scanner to index the output so other apps can see it.
                        MediaFileUtils.scanMediaFile(requireContext(), audioOutputPath);
                    }
                });
                // Runs on the worker thread right after the result is posted, removing a partly
                // written file at finalOutputPath when the job did not finish.
                if (!isFinished) {
                    if (new File(finalOutputPath).exists()) {
                        new File(finalOutputPath).delete();
                    }
                }
                if (isFinished)
                    ProcessAnalyticsLogger.INSTANCE.logSucceeded(requireContext(), source);
                // Set last and in every case, so the flag is true once the worker exits, whether
                // the save finished, failed or was interrupted.
                sampleAudioProcessor.setFinishStatus(true);
            }
        }).start();
    }

    public void updateGiftVisibility() {
        // Skipped before the view exists; lifetime buyers never see the gift box.
        if (rootView == null) return;
        giftBox.setVisibility(JalleRiaHelper.isLifetimePurchased(getContext()) ? View.GONE : View.VISIBLE);
    }

    /**
     * Returns the channel count of track 0 as soon as the file has any track, e.g. 1 for a mono
     * recording. A file with no tracks, one that fails to open, or one whose format lacks the
     * channel key yields 2. The extractor is released in every case.
     */
    public int getFileChannelCount(String filePath) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(filePath);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(0);
                return format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            extractor.release();
        }
        return 2;
    }

    @Override
    public void onStatus(String message) {
        if (hasAudioStream) {
            super.onStatus(message);
        } else {
            if (JalleRiaHelper.isFlagEnabled(getContext()) && sampleAudioProcessor.isRunning()) {
                showProgressDialog();
            }
            progressFragment.setMessage(message);
        }
    }

    @Override
    public void onFinishMessage(String msg) {
        if (hasAudioStream) {
            super.progressFragment.setFileUri(AppState.lastOutputPath);
            super.onFinishMessage(msg);
        } else {
            progressFragment.setFileUri(audioOutputPath);
            if (progressFragment.getDialog() == null || !progressFragment.getDialog().isShowing())
                hideProgress();
            else
                progressFragment.showFinishMessage(msg);
            loadPlayer(JalleRiaHelper.getStringPref("rnnoise_noiseless_wav_path", appContext), false);
        }
    }

    public String getInputDuration() {
        return inputDuration;
    }

    @Override
    public void onPlaybackCompleted2() {
        audioSeekBar.setProgress(0);
        playNoiseLessButton.setImageResource(R.drawable.play_noiseless);
        playOriginalButton.setImageResource(R.drawable.play_original);
        updateCurrentTime(0);
    }

    public String getInputFileName() {
        return audioInputFileName;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (permissionHelper != null && adShown) permissionHelper.onSettingsResult(appContext, requestCode);
        if (requestCode == AppConstants.requestCode && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // The persistable read and write grant lets the chosen folder stay usable after a
                // restart; the folder Uri is stored, and the helper's copy is updated off the main
                // thread.
                Uri treeUri = data.getData();
                ContentResolver resolver = appContext.getContentResolver();
                final int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                resolver.takePersistableUriPermission(treeUri, takeFlags);
                AppPrefs.INSTANCE.setSafFolderUri(appContext.getApplicationContext(), treeUri.toString());

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        JalleRiaHelper.setSavedFolderUri(appContext.getApplicationContext(), Uri.parse(AppPrefs.INSTANCE.getSafFolderUri(appContext.getApplicationContext())));
                    }
                }).start();
            }
        }
        getHostActivity();
        if (resultCode == Activity.RESULT_OK) {
            // Any successful result, a folder pick included, resets the charge flag, so the next
            // save checks and deducts balance again.
            JalleRiaHelper.putIntPref("is_deducted_from_balance", 0, getContext());
            if (requestCode == 3) {
                setAnalyticsEvent("DENOISE_VIDEO");
                ProcessAnalyticsLogger.INSTANCE.logStarted(requireContext(), "DENOISE_VIDEO");
                // Switches to video mode before releasing the old player and loading the new input
                // through the parent.
                hasAudioStream = true;
                setDisplayMode(3);
                if (player != null)
                    releasePlayer();
                String videoPath = data.getExtras().getString("uri");
                String videoFileName = data.getExtras().getString("name");
                String videoDuration = data.getExtras().getString("duration");
                setInputFileName(videoFileName);
                setInputDuration(videoDuration);
                if (videoPath != null) {
                    super.initialize(getContext());
                    super.handleVideoInput(Uri.parse(videoPath), videoFileName);
                    showAdIfFree();
                } else {
                    DialogHelper.showMessage(getContext(), getString(R.string.file_doesnt_exist));
                }
                // Clears leftover notifications from both processors when a new video is picked.
                sampleAudioProcessor.notifier.cancelAll();
                audioProcessor.notifier.cancelAll();

            } else if (requestCode == 2) {
                setDisplayMode(2);
                hasAudioStream = false;
                JalleRiaHelper.putIntPref("is_processing_video", 0, getContext());
                String inputAudioPath = data.getExtras().getString("inputAudioPath");
                String audioFileName = data.getExtras().getString("inputFileName");
                int audioDuration = data.getExtras().getInt("duration");
                // A plain file path is wrapped as a FileProvider content Uri unless a custom
                // folder is both selected and enabled, in which case the path is used as is.
                if (!AppPrefs.INSTANCE.isSafFolderSelected() || !MediaFileUtils.isSafStorage(appContext))
                    inputAudioPath = FileProvider.getUriForFile(appContext, getString(R.string.file_provider_authority), new File(inputAudioPath)).toString();

                setInputFileName(audioFileName);
                setInputDuration(String.valueOf(audioDuration));
                // Checks the Uri before scanning, reading the channel count and loading; an
                // invalid one means the file was removed.
                if (inputAudioPath != null && JalleRiaHelper.isValidUri(Uri.parse(inputAudioPath))) {
                    MediaFileUtils.scanMediaFile(requireContext(), inputAudioPath);
                    sampleAudioProcessor.setAudioChannels(getFileChannelCount(inputAudioPath));
                    loadInputFile(inputAudioPath);
                } else {
                    showToast(getString(R.string.audio_deleted), Toast.LENGTH_SHORT);
                }
            } else if (requestCode == 4) {
                setDisplayMode(4);
                hasAudioStream = false;
                JalleRiaHelper.putIntPref("is_processing_video", 0, getContext());
                final String pathStr = data.getExtras().getString("path");
                String durationStr = data.getExtras().getString("duration");
                final String uriStr = data.getExtras().getString("uri");
                String nameStr = data.getExtras().getString("name");
                setInputFileName(nameStr);
                // A duration of zero or less means the picker could not measure it, so ffmpeg
                // probes the file first. The worker waits for the probe handler to set probeDone,
                // then loads the input with the measured duration on the main thread.
                if (isZeroDuration(durationStr)) {
                    String[] cmd = buildFfmpegArgs(Uri.parse(uriStr), appContext);
                    probeDone = false;
                    ffmpegHelper.executeCommand(cmd);
                    savingDialog.show();

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            while (!probeDone) {
                                try {
                                    Thread.sleep(200);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    setInputDuration(String.valueOf(durationMs));

                                    if (uriStr != null) {
                                        sampleAudioProcessor.setAudioChannels(getFileChannelCount(pathStr));
                                        loadInputFile(uriStr);
                                    } else {
                                        DialogHelper.showMessage(getContext(), getString(R.string.file_doesnt_exist));
                                    }
                                    savingDialog.dismiss();
                                }
                            });

                        }
                    }).start();
                } else {
                    // With a known duration the input is loaded straight away and logged as a
                    // started audio denoise.
                    saveSource = "DENOISE_AUDIO";
                    ProcessAnalyticsLogger.INSTANCE.logStarted(requireContext(), saveSource);
                    setInputDuration(durationStr);

                    if (uriStr != null) {
                        sampleAudioProcessor.setAudioChannels(getFileChannelCount(pathStr));
                        loadInputFile(uriStr);
                    } else {
                        DialogHelper.showMessage(getContext(), getString(R.string.file_doesnt_exist));
                    }
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        // attachContext must run before the rest of the fragment uses the parent's context fields.
        super.onAttach(context);
        attachContext(context);
        hostListener = (IntentHandler) context;
    }

    @Override
    public void onClick(View clickedView) {
        switch (clickedView.getId()) {
            case R.id.playNoiseLess:
                onPlayNoiseless(null);
                break;
            case R.id.playOriginal:
                onPlayOriginal(null);
                break;
            case R.id.addNewSound:
                onAddNewSoundClicked();
                break;
            case R.id.saveButton:
                onSaveClicked();
                break;
            case R.id.giftBox:
                onGiftBoxClicked();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The permission helper and the user type observer are set up before the finish check, so
        // they exist even when the host is closed at once.
        super.onCreate(savedInstanceState);
        initPermissionHelper("NEED_RECORD_AUDIO_PERMISSION_FOR_WAVEFORM");
        JalleRiaHelper.updateUserType(getContext());
        observeUserType();
        isResumed = true;
        if (shouldFinishOnCreate) {
            finishedOnCreate = true;
            getHostActivity().finish();
        } else {
            isUiReady = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_noise_reducer, container, false);
        // Created before anything else, because the save, probe and restore paths all show or
        // dismiss it.
        savingDialog = createProgressDialog(getContext(), "Preparing to save...");
        // uiHandler has to exist before the processor, resetDisplay and checkAppVersion,
        // because all three use it.
        uiHandler = new Handler(Looper.getMainLooper());
        // The processor reports back to this fragment through uiHandler, so the handler must exist
        // first.
        sampleAudioProcessor = new AudioProcessor(getContext(), uiHandler, this);
        ffmpegHelper = new FFmpegConverter((Activity) appContext, appContext);
        loadingDialog = new ProgressDialog(getContext(), R.style.InitialDialogStyle);
        waitDialogFragment = new LoadingDialogFragment();
        resetDisplay();
        JalleRiaHelper.createAppDirectories();
        JalleRiaHelper.deleteTempFiles();

        initPrefs();
        checkAppVersion();
        playOriginalButton = (ImageButton) findViewInRoot(R.id.playOriginal);
        playNoiseLessButton = (ImageButton) findViewInRoot(R.id.playNoiseLess);
        addNewSoundButton = (ImageButton) findViewInRoot(R.id.addNewSound);
        saveButton = (ImageButton) findViewInRoot(R.id.saveButton);
        infoButton = (ImageButton) findViewInRoot(R.id.info_button);
        fileNameText = (TextView) findViewInRoot(R.id.audioFileNameTextView);
        visualizerContainer = (RelativeLayout) findViewInRoot(R.id.visualizerContainer);
        videoPlayerContainer = (LinearLayout) findViewInRoot(R.id.video_player);
        recommendedRecycler = (RecyclerView) findViewInRoot(R.id.recommanded_app_recycler_view);
        promoRecycler = (RecyclerView) findViewInRoot(R.id.rvDynamicPromoLay);

        LinearLayoutManager HorizontalLayout = new LinearLayoutManager(appContext, RecyclerView.HORIZONTAL, false);
        recommendedRecycler.setLayoutManager(HorizontalLayout);
        // giftBox comes from the activity layout, which must already be inflated when the fragment
        // view is created.
        giftBox = (GifImageView) getHostActivity().findViewById(R.id.giftBox);
        currentTimeText = (TextView) findViewInRoot(R.id.tvCurrentMediaDurationHHMMSS);
        durationText = (TextView) findViewInRoot(R.id.tvMediaDurationHHMMSS);
        playOriginalButton.setOnClickListener(this);
        playNoiseLessButton.setOnClickListener(this);
        addNewSoundButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        giftBox.setOnClickListener(this);

        // The parent is set up before the seek bar and player UI, which rely on it.
        initialize(getContext());

        setupSeekBar();

        // Needs the seek bar and time labels found above; it also replaces the static progress
        // dialog.
        resetPlayerUi();
        setupPromoList();

        setupVisualizer();
        adjustLayoutForScreen();
        // probeHandler must exist before it is given to ffmpegHelper two lines below.
        setupProbeHandler();
        ffmpegHelper.initialize();
        ffmpegHelper.setResponseHandler(probeHandler);
        return rootView;
    }

    @Override
    public void onDestroy() {
        getAdBanner().release();
        if (sampleAudioProcessor != null) sampleAudioProcessor.notifier.cancelAll();
        if (hasAudioStream) {
            JalleRiaHelper.putIntPref("video_processing_interrupted_status", 0, getContext());
            JalleRiaHelper.putIntPref("video_processing_finish_status", 0, getContext());
            JalleRiaHelper.putIntPref("video_processing_running_status", 0, getContext());
            JalleRiaHelper.putStringPref("is_video_denoise_process", null, getContext());
            JalleRiaHelper.putStringPref("video_processing_msg_status", null, getContext());
            MediaFileUtils.clearTempFiles();
            if (!(audioProcessor == null)) audioProcessor.notifier.cancelAll();
        }
        if (finishedOnCreate) {
            JalleRiaHelper.putIntPref("processing_finish_status", 0, getContext());
            JalleRiaHelper.putIntPref("processing_running_status", 0, getContext());
            JalleRiaHelper.putStringPref("input_file_key", null, getContext());
            resetDisplay();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (hasAudioStream) {
            playOriginalButton.setImageResource(R.drawable.play_original);
            playNoiseLessButton.setImageResource(R.drawable.play_noiseless);
            AppFlags.rateDialogShown = true;
            AppFlags.adsDisabled = false;
        } else {
            AppFlags.rateDialogShown = true;
            AppFlags.adsDisabled = false;
            stopPlayback();
            isResumed = false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionHelper != null && adShown) permissionHelper.onRequestPermissionsResult(requireActivity(), requestCode, grantResults);
        if (requestCode == 2) {
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                ((NavigationActivity) getHostActivity()).exitAfterBackPress();
            }
        }
    }

    @Override
    public void onResume() {
        if (JalleRiaHelper.getIntPref("is_processing_video", getContext()) == 1) {
            super.onResume();
            AppFlags.rateDialogShown = false;
            AppFlags.adsDisabled = true;
            return;
        }
        super.onResume();
        updateGiftVisibility();
        // The session count read here is written back by saveSettings after a save.
        AppConstants.retryCount = JalleRiaHelper.getSessionCount(getHostActivity());
        AppFlags.rateDialogShown = false;
        AppFlags.adsDisabled = true;

        if (isResumed) {
            if (audioSeekBar == null) {
                setupSeekBar();
            }

            if (audioSeekBar != null) {
                audioSeekBar.setProgress(0);
                updateCurrentTime(0);
            }
        }

        sampleAudioProcessor.notifier.cancelAll();

        // A job still running in this process gets its progress dialog shown again.
        if (sampleAudioProcessor.isRunning()) showProgressDialog();

        // Stored status says a job was running but the processor is idle, so the job ended without
        // finishing, for example when the process was killed. A failed denoise is reset; a failed
        // save reloads the stored input without reprocessing when both input and wav are still
        // valid files.
        if (JalleRiaHelper.getIntPref("processing_running_status", getContext()) == 1 && !sampleAudioProcessor.isRunning()) {
            DialogHelper.showMessage(getContext(), JalleRiaHelper.getStringPref("is_denoise_process", getContext()) + " Failed.\nPlease retry!");
            JalleRiaHelper.putIntPref("processing_running_status", 0, getContext());
            if (JalleRiaHelper.getStringPref("is_denoise_process", getContext()).equals(getString(R.string.denoising_process_name))) {
                ProcessAnalyticsLogger.INSTANCE.logFailed(requireContext(), "DENOISE_AUDIO");
                resetDisplay();
            } else {
                ProcessAnalyticsLogger.INSTANCE.logFailed(requireContext(), "DENOISE_AUDIO_SAVE");
                if (FileChecker.isValidFile(JalleRiaHelper.getStringPref("input_file_key", getContext())) && FileChecker.isValidFile(AppConstants.outputWavPath)) {
                    loadAndProcess(Uri.parse(JalleRiaHelper.getStringPref("input_file_uri_key", getContext())), JalleRiaHelper.getStringPref("INPUT_FILE_NAME", getContext()), JalleRiaHelper.getStringPref("input_file_duration_key", getContext()), false);
                }
            }
        }
        try {
            // A job that finished while the screen was away: the stored input is reloaded, and the
            // stored message appears either as a plain dialog or in the progress dialog when that
            // is still showing; the flag is then cleared so it appears once.
            if (JalleRiaHelper.getIntPref("processing_finish_status", getContext()) == 1) {
                if (new File(AppConstants.outputWavPath).exists()) {
                    loadAndProcess(Uri.parse(JalleRiaHelper.getStringPref("input_file_uri_key", getContext())), JalleRiaHelper.getStringPref("INPUT_FILE_NAME", getContext()), JalleRiaHelper.getStringPref("input_file_duration_key", getContext()), false);
                    if (progressFragment == null || progressFragment.getDialog() == null || !progressFragment.getDialog().isShowing())
                        DialogHelper.showMessage(getContext(), JalleRiaHelper.getStringPref("processing_msg_status", getContext()));
                    else
                        onFinishMessage(JalleRiaHelper.getStringPref("processing_msg_status", getContext()));
                    JalleRiaHelper.putIntPref("processing_finish_status", 0, getContext());
                }
            }
        } catch (Exception e) {
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStopped() {
        runPendingActions();
    }

    @Override
    protected void onPlaybackCompleted() {
        super.onPlaybackCompleted();
        playOriginalButton.setImageResource(R.drawable.play_original);
        playNoiseLessButton.setImageResource(R.drawable.play_noiseless);
    }

    public void setDisplayMode(int mode) {
        // Modes 2 and 4 are the two audio request codes and show the visualizer; mode 3 is the
        // video code and shows the video player. Views change only when the target container is
        // not already visible.
        switch (mode) {
            case 2:
                if (visualizerContainer.getVisibility() != View.VISIBLE) {
                    videoPlayerContainer.setVisibility(View.GONE);
                    visualizerContainer.setVisibility(View.VISIBLE);
                }
                break;
            case 3:
                if (videoPlayerContainer.getVisibility() != View.VISIBLE) {
                    visualizerContainer.setVisibility(View.GONE);
                    videoPlayerContainer.setVisibility(View.VISIBLE);
                }
                break;
            case 4:
                if (visualizerContainer.getVisibility() != View.VISIBLE) {
                    videoPlayerContainer.setVisibility(View.GONE);
                    visualizerContainer.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public void setDisplayName(String txt) {
        String display = txt.length() >= 45 ? txt.substring(0, 41) + ".." + txt.substring(txt.length() - 3) : txt;
        fileNameText.setText(display);
    }

    public void onGiftBoxClicked() {
        hostListener.onDismiss();
    }

    @Override
    public void showProgressDialog() {
        getAdBanner().hold();
        if (hasAudioStream) {
            super.showProgressDialog();
        } else {
            if (progressFragment != null) {
                progressFragment.clearViewData();
            }
            if (progressFragment.isTitleEmpty()) {
                progressFragment.setTitleText(audioInputFileName);
            }
            if (progressFragment.getDialog() != null) {
                if (!progressFragment.getDialog().isShowing()) {
                    progressFragment.getDialog().show();
                    showAdsIfFree();
                }
            } else {
                hideProgress();
                if (progressFragment.isTitleEmpty()) {
                    progressFragment.setTitleText(audioInputFileName);
                }
                progressFragment.show(getHostActivity().getSupportFragmentManager(), getString(R.string.custom_progress_dialog_tag));
                showAdsIfFree();
            }
        }
    }

    @Override
    public void showAdsIfFree() {
        if (User.userType.getValue() == User.Type.FREE) {
            if (!hasAudioStream) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progressFragment.setAdContainerVisibility(View.VISIBLE);
                            if (progressAdLoader != null) progressAdLoader.destroy();
                            progressAdLoader = new AdLoader(appContext, (LinearLayout) progressFragment.getRootView(), JalleRiaFragment.this);
                            progressAdLoader.loadNative();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                });
            } else {
                super.showAdsIfFree();
            }

        } else progressFragment.setAdContainerVisibility(View.GONE);
    }

    private void checkAppVersion() {
        // Posted, so the version check runs after onCreateView returns.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                JalleRiaHelper.checkAppVersion(getContext());
            }
        });
    }

    private void setupSeekBar() {
        // Only drags by the user move the player, so setProgress calls from onProgress, which
        // report fromUser false, do not seek back into it.
        audioSeekBar = (SeekBar) findViewInRoot(R.id.audioPlayerProgressAndSeekBar);
        audioSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && audioPlayer != null) {
                    audioPlayer.seekToPosition(progress);
                    audioSeekBar.setProgress(progress);
                    updateCurrentTime(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    TextView fileNameText;

    /**
     * Non-cancelable spinner in the dark Holo theme; a null title falls back to "please wait...".
     */
    public static ProgressDialog createProgressDialog(Context context, String title) {
        ProgressDialog dialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_DARK);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(title == null ? "please wait..." : title);
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Pauses rather than releases, so the same source resumes from its position; the icons are
     * reset only once the UI is ready.
     */
    private void stopPlayback() {
        if (audioPlayer != null) {
            if (audioPlayer.isPlaying()) audioPlayer.pausePlayback();
            if (isUiReady) {
                playNoiseLessButton.setImageResource(R.drawable.play_noiseless);
                playOriginalButton.setImageResource(R.drawable.play_original);
            }
        }
    }

    /**
     * The three options: audio starts the picker with request code 4, video with code 3, each
     * first storing whether a video is being picked for onResume; record disposes the static
     * callback.
     */
    private void showInputSourceDialog() {
        View sourcesView = ((Activity) appContext).getLayoutInflater().inflate(R.layout.dialog_file_selector, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(sourcesView);
        builder.setCancelable(true);

        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LinearLayout select_audio = sourcesView.findViewById(R.id.select_audio);
        LinearLayout select_video = sourcesView.findViewById(R.id.select_video);
        LinearLayout select_record = sourcesView.findViewById(R.id.select_record);

        select_audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                JalleRiaHelper.putIntPref("is_processing_video", 0, getContext());
                Intent mediaPickerIntent =
                        new Intent(getContext(), MediaPickerActivity.class)
                                .putExtra(
                                        "REQUESTED_FOR",
                                        ProcessorsFactory.ProcessorType.NR_AUDIO);
                startActivityForResult(mediaPickerIntent, 4);
            }
        });

        select_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                JalleRiaHelper.putIntPref("is_processing_video", 1, getContext());
                Intent mediaPickerIntent =
                        new Intent(getContext(), MediaPickerActivity.class)
                                .putExtra(
                                        "REQUESTED_FOR",
                                        ProcessorsFactory.ProcessorType.NR_VIDEO);
                startActivityForResult(mediaPickerIntent, 3);
            }
        });

        select_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                callback.dispose();
            }
        });

        dialog.show();
    }

    private void adjustLayoutForScreen() {
        // Screens shorter than the minimum height get a 140 dp visualizer and an 85 dp player.
        DisplayMetrics metrics = new DisplayMetrics();
        getHostActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        if (metrics.heightPixels < AppConstants.minScreenHeight) {
            LinearLayout.LayoutParams visualizerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, JalleRiaHelper.dpToPx(getHostActivity(), 140));
            findViewInRoot(R.id.visualizerContainer).setLayoutParams(visualizerParams);
            ConstraintLayout.LayoutParams playerParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, JalleRiaHelper.dpToPx(getHostActivity(), 85));
            findViewInRoot(R.id.player_view).setLayoutParams(playerParams);
        }
    }

    private void showAdIfFree() {
        // Unlike showAdsIfFree, this shows a full-screen ad: a wait dialog after 200 ms, then at
        // 1000 ms the dialog is dismissed and the interstitial shown, unless the fragment has been
        // removed or detached in the meantime.
        if (User.userType.getValue() == User.Type.FREE) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    waitDialogFragment.show(getFragmentManager(), "WAIT_DIALOG");
                }
            }, 200L);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (waitDialogFragment != null) {
                        waitDialogFragment.dismissAllowingStateLoss();
                    }
                    if (isDetached() ||
                            isRemoving() ||
                            !isAdded()) {
                        return;
                    }
                    try {
                        InterstitialAdManager.Companion.getInstance().showAdWithCallback(requireActivity(), new AdLanviTecListener() {
                            @Override
                            public void onAdTriggered(AdType adType) {

                            }

                            @Override
                            public void onLanviTecTriggered(LanviTecType lanviTecType) {

                            }
                        });
                    } catch (Exception e) {

                    }
                }
            }, 1000L);
        }
    }

    private void updateCurrentTime(long milliseconds) {
        currentTimeText.setText(formatDuration(milliseconds));
    }

    /**
     * Adds one to a stored counter, e.g. 4 becomes 5; if reading fails, 0 is stored and then
     * replaced with 1.
     */
    private void incrementPref(String key) {
        int value;
        try {
            value = JalleRiaHelper.getIntPref(key, getContext());
        } catch (Exception e) {
            value = 0;
            JalleRiaHelper.putIntPref(key, value, getContext());
        }
        value = value + 1;
        JalleRiaHelper.putIntPref(key, value, getContext());
    }

    /**
     * Gives ffmpeg only an input and no output, so ffmpeg prints the input's details, including
     * its duration, and exits with an error; probeHandler parses that error text. The SAF
     * parameter lets ffmpeg read a content Uri.
     */
    public static String[] buildFfmpegArgs(Uri input, Context context) {
        return new String[]{
                "-y",
                "-i", FFmpegKitConfig.getSafParameterForRead(context, input)
        };
    }

    /**
     * Stores the session count read in onResume; prefs is only checked for null here.
     */
    private void saveSettings() {
        if (prefs != null) {
            JalleRiaHelper.setSessionCount(getContext(), AppConstants.retryCount);
        }
    }

    /**
     * Each app's priority is raised by the number of times it was clicked, a counter kept by
     * incrementPref under its package name. Because the sort is ascending, clicked apps move back.
     * The list needs at least three entries, since the first three are taken.
     */
    private void loadRecommendedApps() {
        List<PromoApp> list = PromoPurchaseHelper.getPromoApps();

        ArrayList<PromoApp> prioritizedApps = new ArrayList<PromoApp>();

        for (PromoApp app : list) {
            int p = app.getPriority() + getIntPref(app.getPackageName());
            app.setPriority(p);
        }

        // Apps that are not installed come first, then by priority
        Collections.sort(list, new Comparator<PromoApp>() {
            @Override
            public int compare(PromoApp o1, PromoApp o2) {
                // When either app is installed, not-installed apps come first; otherwise, or when
                // both are installed, lower priority wins. Example: installed A with 1 and missing
                // B with 5 gives B before A.
                if (AppUtils.isAppInstalled(getContext(), o1.getPackageName()) || AppUtils.isAppInstalled(appContext, o2.getPackageName())) {
                    if (!AppUtils.isAppInstalled(getContext(), o1.getPackageName()))
                        return -1;
                    else if (!AppUtils.isAppInstalled(getContext(), o2.getPackageName()))
                        return 1;
                    else {
                        return o1.getPriority() - o2.getPriority();
                    }
                }
                return o1.getPriority() - o2.getPriority();
            }
        });

        for (int i = 0; i < 3; i++) {
            PromoApp app = list.get(i);
            prioritizedApps.add(app);
        }

        updatePromoList(prioritizedApps);
    }

    /**
     * Lowercases the title and turns every non-alphanumeric character into an underscore, e.g. "My
     * App!" gives "refer_my_app_"; null gives "refer_null".
     */
    private String buildAnalyticsKey(String referrer) {
        if (referrer == null) {
            return "refer_null";
        }
        String safeReferrer = referrer.toLowerCase(Locale.US).replaceAll("[^a-zA-Z0-9]", "_");
        return "refer_" + safeReferrer;
    }

    /**
     * Any failure reading the preference gives 0, so an app never clicked adds nothing to its
     * priority.
     */
    private int getIntPref(String key) {
        int value = 0;
        try {
            value = JalleRiaHelper.getIntPref(key, requireContext());
        } catch (Exception e) {
            // ignore and default to 0
        }
        return value;
    }

    /**
     * Checks the Uri and file type, wipes the previous job state, stores the input's Uri, duration
     * and name so onResume can restore them, then either rejects the input as too short or starts
     * processing. The stored duration must be a whole number, since it is parsed with
     * Integer.parseInt.
     */
    private void loadInputFile(final String filePath) {
        Uri uri = Uri.parse(filePath);

        if (!JalleRiaHelper.isValidUri(uri)) {
            ProcessAnalyticsLogger.INSTANCE.logFailed(requireContext(), "DENOISE_AUDIO");
            setDisplayName("");
            showToast(getString(R.string.select_audio_first), Toast.LENGTH_LONG);
            return;
        }

        if (audioInputFileName != null && !MediaFileUtils.isAudioFile(audioInputFileName)) {
            ProcessAnalyticsLogger.INSTANCE.logFailed(requireContext(), "DENOISE_AUDIO");
            DialogHelper.showMessage(getContext(), getResources().getString(R.string.unsupported_file_format));
            return;
        }

        clearPreferences();
        // The parent's current file name becomes the progress dialog title.
        savedFileName = videoName;
        JalleRiaHelper.putStringPref("input_file_uri_key", filePath, getContext());
        JalleRiaHelper.putStringPref("input_file_duration_key", inputDuration, getContext());
        JalleRiaHelper.putStringPref("INPUT_FILE_NAME", audioInputFileName, getContext());
        setDisplayName("");
        progressFragment.setTitleText(savedFileName);

        String durationStr = JalleRiaHelper.getStringPref("input_file_duration_key", appContext);
        JalleRiaHelper.getStringPref("input_file_uri_key", appContext);
        JalleRiaHelper.getStringPref("INPUT_FILE_NAME", appContext);

        // When isWithinLimit reports true for the duration, the input is rejected with the
        // minimum-length message and the sample clip is reloaded; otherwise loadAndProcess starts
        // denoising.
        if (durationStr != null && JalleRiaHelper.isWithinLimit(getContext(), Integer.parseInt(durationStr))) {
            ProcessAnalyticsLogger.INSTANCE.logFailed(getContext(), "DENOISE_AUDIO");
            DialogHelper.showMessage(getContext(), "Audio must be at least 1 seconds long!");
            resetDisplay();
            loadPlayer("NOISY", false);
        } else {
            loadAndProcess(Uri.parse(filePath), getInputFileName(), getInputDuration(), true);
        }
    }

    private Runnable createFfmpegNotSupportedAction() {
        return new Runnable() {
            @Override
            public void run() {
                // Non-cancelable, so the user can only confirm, which exits the activity.
                new AlertDialog.Builder(getContext(), R.style.CustomAlertDialogStyle).setMessage(getString(R.string.ffmpeg_not_supported_msg)).setCancelable(false).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        ((NavigationActivity) getHostActivity()).exitAfterBackPress();
                    }
                }).create().show();
            }
        };
    }

    private Runnable createErrorAction(final String message) {
        // Posted from onMessage: it logs the failure, closes the progress dialog, stops and resets
        // the processor, forgets the input after a failed denoise, then shows the message.
        return new Runnable() {
            @Override
            public void run() {
                ProcessAnalyticsLogger.INSTANCE.logFailed(requireContext(), "DENOISE_AUDIO");
                hideProgress();
                sampleAudioProcessor.setInterrupted(true);
                sampleAudioProcessor.setRunningStatus(false);
                if (JalleRiaHelper.isFlagEnabled(getContext()))
                    JalleRiaHelper.putIntPref("processing_running_status", 0, getContext());
                resetProcessing();
                if (sampleAudioProcessor.getOutputName().equals(getString(R.string.denoising_process_name))) {
                    inputUri = null;
                    setDisplayName("");
                }
                DialogHelper.showMessage(getContext(), message);
                resetDisplay();
            }
        };
    }

    /**
     * Needs a loaded player. A playing player is paused and both icons reset; otherwise only the
     * chosen button's icon is set to pressed and playback resumes.
     */
    private void togglePlayback(boolean original) {
        if (audioPlayer.isPlaying()) stopPlayback();
        else {
            if (original) playOriginalButton.setImageResource(R.drawable.play_pressed);
            else playNoiseLessButton.setImageResource(R.drawable.play_noiseless_pressed);
            audioPlayer.startPlayback();
        }
    }

    /**
     * Pauses, stops and drops the player, so the next play click builds a new one.
     */
    private void stopPlayer() {
        if (audioPlayer != null) {
            stopPlayback();
            audioPlayer.stopPlayback();
            audioPlayer = null;
            audioSeekBar.setProgress(0);
        }
    }

    /**
     * The parent's updating flag tracks whether video is playing: when set, the video pauses and
     * the icon resets; when clear, a paused player resumes and the pressed icon is set.
     */
    private void toggleVideoPlayback(boolean original) {
        if (updating) {
            if (player != null) pausePlayback();
            updating = false;
            if (original) playOriginalButton.setImageResource(R.drawable.play_original);
            else playNoiseLessButton.setImageResource(R.drawable.play_noiseless);
        } else {
            if (player != null) {
                if (player.isPlaying()) pausePlayback();
                else {
                    resumePlayback();
                    updating = true;
                    if (original) playOriginalButton.setImageResource(R.drawable.play_pressed);
                    else playNoiseLessButton.setImageResource(R.drawable.play_noiseless_pressed);
                }
            }
        }
    }

    /**
     * "0" or any negative number counts as unmeasured; text that is not a whole number throws
     * NumberFormatException.
     */
    private boolean isZeroDuration(String durationStr) {
        return Integer.parseInt(durationStr) <= 0;
    }

    private void setupProbeHandler() {
        // Only onFailure is handled, because the probe command has no output and so ends in
        // failure. probeDone is set in every case, so the waiting thread always exits.
        probeHandler = new ExecuteBinaryResponseHandler() {
            @Override
            public void onFailure(String message) {
                super.onFailure(message);
                try {
                    // Takes the text after the first "Duration: " up to the next comma found after
                    // the last "Duration: ", read as ffmpeg's timestamp, e.g. "00:01:07.52" gives
                    // 67520 ms. Any index or number error gives 0.
                    int start = message.indexOf("Duration: ") + 10;
                    int lastDurationIdx = message.lastIndexOf("Duration: ") + 1;
                    int comma = message.indexOf(',', lastDurationIdx);
                    String totalDurationStr = message.substring(start, comma);
                    durationMs = (int) AppUtils.parseTimestampMillis(totalDurationStr);
                } catch (Exception e) {
                    durationMs = 0;
                }
                probeDone = true;
            }
        };
    }

    /**
     * Posted to the main thread: it sets inputUri and the shown name, stops with a message when
     * the duration is null, gives the processor the total duration, and starts denoising only when
     * asked.
     */
    private void loadAndProcess(final Uri uri, final String name, final String duration, final boolean shouldProcess) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                inputUri = uri;
                setDisplayName(name);
                if (duration == null) {
                    DialogHelper.showMessage(appContext, "Can't Process The File");
                    return;
                }
                // The duration string must be a whole number of milliseconds, as both the picker
                // and the probe supply it.
                sampleAudioProcessor.setTotalDurationMs(Integer.parseInt(duration));
                if (shouldProcess) {
                    startDenoise();
                }
            }
        });
    }

    public void setupPromoList() {
        // Each click raises the app's click counter, logs an analytics event keyed by its title
        // and opens the app; any failure is ignored. The list is then filled with the top three
        // recommended apps.
        promoAdapter = new PromoAppsAdapter();
        promoAdapter.setListener(new PromoAppsAdapter.OnPromoClickListener() {
            @Override
            public void onPromoClick(ArrayList<PromoApp> items, int position) {
                if (items != null && !items.isEmpty()) {
                    try {
                        incrementPref(items.get(position).getPackageName());
                        FirebaseAnalytics.getInstance(getContext()).logEvent(buildAnalyticsKey(items.get(position).getTitle()), new Bundle());
                        AppUtils.openApp(getContext(), items.get(position).getPackageName(), false);
                    } catch (Exception e) {
                    }
                }
            }
        });
        promoRecycler.setAdapter(promoAdapter);
        loadRecommendedApps();
    }
}

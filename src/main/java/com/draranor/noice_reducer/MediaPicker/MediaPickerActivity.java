/*
 * A picker screen built on a library picker activity that lets the user choose an audio or video
 * file and passes it to the part of the app named by a processor type. That type comes from saved
 * state or the launch intent. A pick arrives through onUriPicked or onUrisPicked, which show a
 * progress dialog and start a worker thread running processUris. processUris resets three result
 * lists, sorts each uri into them through gatherRequiredInfo, shows refused names in a dialog and
 * hands accepted items to onMediaSelected. Permission state flows through PermissionUseCase, and
 * each onResume reports GRANTED or DENIED to the base class.
 */
package com.draranor.noice_reducer.MediaPicker;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.draranor.noice_reducer.utilities.User;
import com.draranor.audio_video_manager.activity.AudioConverterActivity;
import com.draranor.audio_video_manager.activity.AudioCutterActivity;
import com.draranor.audio_video_manager.newAdController.InterstitialAdManager;
import com.draranor.audio_video_manager.newAdController.RewardedAdManager2;
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory;
import com.draranor.noice_reducer.R;
import com.draranor.noice_reducer._enum.MediaType;
import com.brarazo.mediapicker.domain.enums.LayoutMode;
import com.brarazo.mediapicker.domain.enums.PermissionStatus;
import com.brarazo.mediapicker.presentation.activity.MediaFilePickerActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.media.AppUtils;
import app.media.MediaFileUtils;

import app.audio.JalleRiaHelper;

import app.result.ResourceState;

import app.ui.dialogs.DialogHelper;

import lifecycle.Lifecycle2;

import permission.PermissionUseCase;

import evbetix.AudioModel;
import evbetix.MediaModel;
import evbetix.VideoModel;

public class MediaPickerActivity extends MediaFilePickerActivity implements Lifecycle2 {

    /**
     * Prefix for each refused file name in the unsupported-format message: a newline, two tabs and
     * a bullet character.
     */
    protected String bulletSeparator = "\n\t\t\u2022";
    private PermissionUseCase permissionHelper;
    private ProcessorsFactory.ProcessorType processorType;
    /**
     * Checked only in the audio branch of gatherRequiredInfo, where a match for a user who is not
     * subscribed sends the item to restrictedItems instead of selectedItems.
     */
    private final List<String> premiumVideoExtensions = Arrays.asList("dav", "dat", "f4v", "mod", "movie", "lvf", "mxf", "h264");
    /**
     * The video branch accepts a title whose extension appears here; extensions are lower-cased
     * before lookup, so entries must stay lower case.
     */
    private final List<String> videoExtensions = Arrays.asList("mp4", "mkv", "3gp", "3gpp", "mov", "flv", "avi",
            "mpg", "m4v", "mpeg", "vob", "wmv", "webm", "mts", "ts", "m2ts", "dav", "dat", "f4v", "mod", "movie", "lvf", "mxf", "h264");

    /**
     * List used by the audio branch of gatherRequiredInfo to accept or refuse a title's extension.
     */
    private final List<String> audioExtensions = MediaFileUtils.AUDIO_EXTENSIONS;

    private final List<String> audioAndVideoExtensions = Arrays.asList("flac", "ogg", "aac", "mp3", "mp2", "wma",
            "amr", "wav", "m4a", "opus", "ac3",
            "mp4","mkv","3gp","3gpp","mov","flv","avi","mpg","m4v","mpeg","vob","wmv","webm","mts","ts","m2ts", "dav", "dat", "f4v", "mod", "movie", "lvf", "mxf", "h264");

    private boolean permissionRequested = false;

    /**
     * Created on first use by getProgressDialog and reused for every later pick.
     */
    private ProgressDialog progressDialog;

    /**
     * Bound to the main looper on first use, so work posted from the worker thread runs on the UI
     * thread.
     */
    private Handler handler;

    /**
     * Result lists filled by gatherRequiredInfo; processUris replaces all three before each pick
     * is processed.
     */
    private ArrayList<String> unsupportedPaths;
    private ArrayList<MediaModel> restrictedItems, selectedItems;


    /**
     * The null check covers calls made before onCreate has built the helper.
     */
    private void checkPermissions() {
        if (permissionHelper != null)
            permissionHelper.requestPermission(this);

    }

    /**
     * Runs on the worker thread for one uri and adds it to at most one of the three lists. Nothing
     * is added when the uri is skipped below or when the lookup does not return SuccessState.
     * Audio items are rebuilt with the picked uri; video items are copied with the uri replaced.
     */
    private void gatherRequiredInfo(Uri uri) {

        try
        {
            // Asks to keep read and write access to the uri after restarts; a SecurityException is
            // only printed, and processing goes on with whatever access is already held.
            this.getContentResolver().takePersistableUriPermission(uri,Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        catch (SecurityException e)
        {
            e.printStackTrace();
        }

        Log.d("MediaPickerActivity", "gatherRequiredInfo: " + uri);

        // A uri whose text contains this fragment shows a dialog and returns early, so it produces
        // neither a refused-name bullet nor a selection.
        if (uri.toString().contains("ontent://com.google"))
        {
            JalleRiaHelper.showCustomDialog(
                    getContext(),
                    "We can't process this file for now!",
                    R.color.white,
                    20);

            return;
        }

        if (isAudioMode()) {
            ResourceState<AudioModel> result = getAudioByUriUseCase().invoke(uri);
            if (result instanceof ResourceState.SuccessState) {

                AudioModel data = ((ResourceState.SuccessState<AudioModel>) result).getData();
                AudioModel media = new AudioModel(data.getTitle(), uri.toString(), data.getSize(), data.getPath(), data.getDuration());
                // The extension comes from the title, not the path. "Song.MP3" gives "mp3", while
                // a title with no dot, such as "song", gives "song" and is refused.
                String ext = getFileExtension(media.getTitle());
                if (!audioExtensions.contains(ext)) {
                    unsupportedPaths.add(media.getTitle());
                } else {
                    if (premiumVideoExtensions.contains(ext) && !isSubscribedUser())
                        restrictedItems.add(media);
                    else
                        selectedItems.add(media);
                }
            }

        } else {
            Log.d("MediaPickerActivity", "gatherRequiredInfo: " + uri);
            ResourceState<VideoModel> result = getVideoByUriUseCase().invoke(uri);
            if (result instanceof ResourceState.SuccessState) {
                VideoModel data = ((ResourceState.SuccessState<VideoModel>) result).getData();

                Log.d("MediaPickerActivity", "gatherRequiredInfo: "+data.getUri());

                String ext = getFileExtension(data.getTitle());

                // A purely numeric extension is accepted as well, e.g. "clip.001" gives "001",
                // which parses as a long. A null extension fails both tests, because
                // parseLong(null) throws, so the title is refused.
                if (!videoExtensions.contains(ext) && !isNumeric(ext)) {
                    Log.d("TelegramShare", "unsupported: "+data.getTitle()+" "+ext);
                    unsupportedPaths.add(data.getTitle());
                } else {

                    Log.d("TelegramShare", "supported: ");
                    // Keeps every field but stores the picked uri's string as the uri, so later
                    // intents carry the uri the user actually picked.
                    VideoModel media = data.copy(
                            data.getTitle(),
                            String.valueOf(uri),
                            data.getSize(),
                            data.getPath(),
                            data.getWidth(),
                            data.getHeight(),
                            data.getDuration()
                    );

                    selectedItems.add(media);
                }
            }
        }
    }

    /**
     * The activity itself, used where dialogs need an activity context.
     */
    private Context getContext() {
        return MediaPickerActivity.this;
    }

    private Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }

        return handler;
    }

    /**
     * Returns the lower-cased text after the last dot. A name without a dot returns the whole
     * name, because lastIndexOf gives -1 and substring starts at 0. A null path, or a name ending
     * in a dot such as "a.", returns null.
     */
    private String getFileExtension(String path) {
        if (path == null) return null;

        try {
            String extension = path.substring(path.lastIndexOf(".") + 1).toLowerCase();

            if (!extension.isEmpty()) {
                return extension;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private ProgressDialog getProgressDialog() {
        if (progressDialog == null) {
            progressDialog = AppUtils.createProgressDialog(getContext(), "Waiting");
        }

        return progressDialog;
    }

    private void hideProgressDialog() {
        getProgressDialog().dismiss();
    }

    /**
     * True for any text Long.parseLong accepts, including a sign such as "-5". False for null,
     * empty text, or values outside the long range such as "99999999999999999999".
     */
    private boolean isNumeric(String strNum) {
        try {
            Long ln = Long.parseLong(strNum);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Uses ==, so a null current value counts as not subscribed.
     */
    private boolean isSubscribedUser() {
        return User.userType.getValue() == User.Type.SUBSCRIBED;
    }

    /**
     * Runs on the worker thread started by onUriPicked or onUrisPicked. The three lists are
     * replaced on every call, so results from an earlier pick never carry over. One accepted item
     * goes to onMediaSelected() and several go to onMediaListSelected().
     */
    private void processUris(ArrayList<Uri> uris) {

        unsupportedPaths = new ArrayList<>();
        restrictedItems = new ArrayList<>();
        selectedItems = new ArrayList<>();

        if (uris != null && uris.size() > 1) {// multi select
            uris.size();
            for (Uri uri : uris) {
                gatherRequiredInfo(uri);
            }
        } else if (uris != null && uris.size() == 1) {// single select
            gatherRequiredInfo(uris.get(0));
        } else {
            getHandler().post(
                    new Runnable() {
                        @Override
                        public void run() {

                        }
                    }
            );
        }

        hideProgressDialog();

        if (!unsupportedPaths.isEmpty()) {
            // The app's message, then one bullet per refused name.
            final StringBuilder message = new StringBuilder(getString(R.string.unsupported_file_format));
            for (String path : unsupportedPaths) {
                message.append(bulletSeparator).append(path);
            }
            getHandler().post(
                    new Runnable() {
                        @Override
                        public void run() {
                            DialogHelper.showMessage(getContext(), message.toString());

                        }
                    }
            );
        }

        if (!restrictedItems.isEmpty()) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {



                }
            });
        }

        if (!selectedItems.isEmpty()) {
            if (selectedItems.size() == 1) {
                onMediaSelected(selectedItems.get(0));
            } else {
                onMediaListSelected(selectedItems);
            }
        }
    }

    /**
     * Avoids showing the dialog on a window that is going away, which Android rejects.
     */
    private void showProgressDialog() {
        if (!this.isFinishing() && !this.isDestroyed())
            getProgressDialog().show();
    }

    /**
     * Routes by processorType and the model's class. The noise-reduction types finish this screen
     * with RESULT_OK and the file details. Converter and cutter start the next screen and leave
     * this one open. Any other pairing, such as NR_VIDEO with an AudioModel or AUDIO_MERGER, does
     * nothing.
     */
    @Override
    public void onMediaSelected(MediaModel mediaModel) {
        Log.d("MediaPickerActivity", "addToSelection: "+mediaModel.getUri());
        if (processorType == ProcessorsFactory.ProcessorType.NR_VIDEO
                && mediaModel instanceof VideoModel) {
            VideoModel videoModel = (VideoModel) mediaModel;
            Intent intent = new Intent();
            intent.putExtra("path", videoModel.getPath());
            intent.putExtra("name", videoModel.getTitle());
            // Duration is sent as a String for both noise-reduction results, so the caller must
            // read it as a String.
            intent.putExtra("duration", String.valueOf(videoModel.getDuration()));
            intent.putExtra("mediaType", MediaType.VIDEO);
            intent.putExtra("size", videoModel.getSize());
            intent.putExtra("uri", videoModel.getUri());
            setResult(RESULT_OK, intent);
            finish();
        } else if (processorType == ProcessorsFactory.ProcessorType.NR_AUDIO
                && mediaModel instanceof AudioModel) {
            AudioModel audioModel = (AudioModel) mediaModel;
            Intent intent = new Intent();
            intent.putExtra("path", audioModel.getPath());
            intent.putExtra("name", audioModel.getTitle());
            intent.putExtra("duration", String.valueOf(audioModel.getDuration()));
            intent.putExtra("mediaType", MediaType.AUDIO);
            intent.putExtra("size", audioModel.getSize());
            intent.putExtra("uri", audioModel.getUri());
            setResult(RESULT_OK, intent);
            finish();
        } else if (processorType == ProcessorsFactory.ProcessorType.AUDIO_CONVERTER
                && mediaModel instanceof AudioModel) {
            AudioModel audioModel = (AudioModel) mediaModel;
            Intent intent = new Intent(this, AudioConverterActivity.class);
            intent.putExtra("name", audioModel.getTitle());
            // Duration and size go out unconverted here, unlike the noise-reduction results.
            intent.putExtra("duration", audioModel.getDuration());
            intent.putExtra("size", audioModel.getSize());
            intent.putExtra("uri", audioModel.getUri());
            startActivity(intent);
        } else if (processorType == ProcessorsFactory.ProcessorType.AUDIO_CUTTER
                && mediaModel instanceof AudioModel) {
            AudioModel audioModel = (AudioModel) mediaModel;
            Intent intent = new Intent(this, AudioCutterActivity.class);
            intent.putExtra("name", audioModel.getTitle());
            intent.putExtra("uri", audioModel.getUri());
            intent.putExtra("duration", audioModel.getDuration());
            // For the cutter only, size is sent as a String while duration is not, so the
            // receiving screen must read these exact types.
            intent.putExtra("size", String.valueOf(audioModel.getSize()));
            startActivity(intent);
        }
    }

    /**
     * Audio picks use the list layout; video keeps the base class's choice.
     */
    @Override
    public LayoutMode getLayoutMode() {
        if (isAudioMode())
            return LayoutMode.LIST;
        else
            return super.getLayoutMode();
    }

    @Override
    public boolean isMultiSelectEnabled() {
        return false;
    }

    /**
     * Lifecycle2 callback, registered with the helper in onCreate and also called from onResume.
     */
    @Override
    public void onStarted() {
        setPermissionStatus(PermissionStatus.GRANTED);
    }

    @Override
    public void requestPermission() {
        checkPermissions();
    }

    @Override
    public boolean isAdsEnabled() {
        return false;
    }

    /**
     * Returns true at once; the work runs on a thread named "MPSingleProcess". A null uri only
     * hides the dialog, and that is posted to the main thread.
     */
    @Override
    public boolean onUriPicked(Uri uri) {
        showProgressDialog();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (uri != null) {
                    ArrayList<Uri> uris = new ArrayList<>();
                    uris.add(uri);
                    processUris(uris);
                } else {
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressDialog();
                        }
                    });
                }
            }
        });
        thread.setName("MPSingleProcess");
        thread.start();
        return true;
    }

    @Override
    public boolean isMoreButtonEnabled() {
        return false;
    }

    /**
     * Copies the list into an ArrayList for processUris. A null or empty list only hides the
     * dialog on the main thread.
     */
    @Override
    public boolean onUrisPicked(List<? extends Uri> uris) {
        showProgressDialog();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (uris != null && !uris.isEmpty()) {
                    ArrayList<Uri> uriList = new ArrayList<>(uris);
                    processUris(uriList);
                } else {
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressDialog();
                        }
                    });
                }
            }
        });
        thread.setName("MPListProcess");
        thread.start();
        return true;
    }

    /**
     * Fully qualified because the library's MediaType shares its simple name with the app's
     * MediaType imported above.
     */
    @Override
    public com.brarazo.mediapicker.domain.enums.MediaType getMediaType() {
        return isAudioMode() ? com.brarazo.mediapicker.domain.enums.MediaType.AUDIO
                : com.brarazo.mediapicker.domain.enums.MediaType.VIDEO;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 999 (the base's settings request) triggers recheckPermission(). The settings
        // result is forwarded to the helper for every request code.
        if (requestCode == 999) {
            recheckPermission();
        }
        this.permissionHelper.onSettingsResult(this, requestCode);
    }

    /**
     * processorType must be set before the permission helper is built, because isAudioMode
     * switches on it. Switching on a null enum throws NullPointerException.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tags crash reports with the current screen and the user's subscription state.
        FirebaseCrashlytics.getInstance().setCustomKey(
                "CURRENT_ACTIVITY",
                "MediaPickerActivity");

        FirebaseCrashlytics.getInstance().setCustomKey(
                "IS_SUBSCRIBED_USER",
                this.isSubscribedUser());
        // A recreated activity reads the key that onSaveInstanceState writes. A fresh launch reads
        // the "REQUESTED_FOR" intent extra instead, and leaves the type null if there are no
        // extras.
        if(savedInstanceState != null) {
            this.processorType = (ProcessorsFactory.ProcessorType) savedInstanceState.getSerializable("requested_for");
        }
        else
        {
            Bundle bundleFromIntent  = this.getIntent().getExtras();
            if(bundleFromIntent != null){
                this.processorType = (ProcessorsFactory.ProcessorType)
                        bundleFromIntent.get("REQUESTED_FOR");
            }
        }
        // The permission key depends on whether the screen picks audio or video.
        this.permissionHelper = new PermissionUseCase(this, isAudioMode() ? "NEED_AUDIO_PERMISSION" : "NEED_VIDEO_PERMISSION", "MediaPickerActivity");
        this.permissionHelper.setCallback(this);
        checkPermissions();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the grant results to the helper after the base class has handled them.
        permissionHelper.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reads the same key that onSaveInstanceState writes.
        this.processorType = (ProcessorsFactory.ProcessorType) savedInstanceState.getSerializable("requested_for");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Ad managers are resumed only for users who are not subscribed; onStop pauses them under
        // the same condition.
        if (!isSubscribedUser()) {
            InterstitialAdManager.Companion.getInstance().onResume(getApplicationContext());
            RewardedAdManager2.Companion.getInstance().onResume(getApplicationContext());
        }

        // Every resume that finds permission held reports GRANTED. Any resume without permission
        // reports DENIED.
        if (!permissionHelper.getPermissionHelper().hasPermission(this)) {
            onStopped();
        } else {
            permissionRequested = true;
            onStarted();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("requested_for", this.processorType);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(!isSubscribedUser()){
            InterstitialAdManager.Companion.getInstance().onPause();
            RewardedAdManager2.Companion.getInstance().onPause();
        }
    }

    /**
     * Does nothing if the helper has not been created yet.
     */
    @Override
    public void openPermissionSettings() {
        if (permissionHelper != null)
            permissionHelper.showSettingsDialog(this);
    }

    @Override
    public void onStopped() {
        setPermissionStatus(PermissionStatus.DENIED);
    }

    /**
     * True only for the five audio processor types listed. Every other type, including NR_VIDEO,
     * gives false. A null processorType throws here.
     */
    protected boolean isAudioMode()
    {
        switch (this.processorType) {
            case AUDIO_CUTTER:
            case AUDIO_TRIMMER:
            case AUDIO_CONVERTER:
            case AUDIO_MERGER:
            case NR_AUDIO:
                return true;
            default:
                return false;
        }
    }
}

/*
 * Plays one media file passed in the launch extras, either as audio through AudioPlayer with a
 * line-bar visualizer or as video through the player inherited from BaseVideoActivity. onCreate
 * reads the path and MediaType, switches the layout, loads ads for free users, then either asks
 * for RECORD_AUDIO before starting AudioPlayer or loads the video. AudioPlayer reports back
 * through the ProgressListener callbacks, which drive the seek bar and the play button icon. The
 * share handlers send the file to other apps as a FileProvider content URI. onPause stops playback
 * and sets AppState.isHidden, which onResume clears.
 */
package com.draranor.noice_reducer;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.chibde.visualizer.LineBarVisualizer;
import com.draranor.noice_reducer._enum.MediaType;
import com.draranor.noice_reducer.utilities.User;
import com.draranor.noice_reducer.video_noise_reducer.BaseVideoActivity;

import ads.AdBannerLoader;
import ads.AdPolicy;
import app.audio.AudioPlayer;
import app.audio.ProgressListener;
import app.media.AppPaths;
import app.media.AppState;
import app.media.AppUtils;
import app.util.NetworkChecker;

import java.io.File;

public class PlaySingleTrackActivity extends BaseVideoActivity implements ProgressListener {

    /**
     * Request code checked in onRequestPermissionsResult; a grant there starts the audio player
     * and a denial leaves the screen.
     */
    private static final int REQUEST_AUDIO_PERMISSIONS = 2;
    /**
     * setFileNameText shortens names of this length or longer, e.g. a 50-character name becomes
     * its first 41 characters, "..", and its last 3 characters, 46 in all.
     */
    private static final int MAX_FILE_NAME_LENGTH = 45;
    private CoordinatorLayout rootLayout;
    private String filePath;
    /**
     * Set true in onCreate and false in onDetachedFromWindow; stopPlayback resets the play icon
     * only while it is true.
     */
    private boolean isActive;
    AudioPlayer audioPlayer;
    private PopupMenu.OnMenuItemClickListener menuItemListener;
    private Handler handler;
    ImageButton playButton;
    private ImageButton shareButton;
    private TextView fileNameTextView;
    private SeekBar progressSeekBar;
    /**
     * Read from the extras; it selects the audio or video branch in both onCreate and onPlayPause.
     */
    private MediaType mediaType;
    private RelativeLayout visualizerContainer;
    private LinearLayout videoPlayerContainer;
    /**
     * Assigned only on the video branch of onCreate, and read only by the video branch of
     * onPlayPause.
     */
    String fileExtension;
    private LineBarVisualizer visualizer;

    /**
     * Tries the market: scheme first; if no app handles it, the ActivityNotFoundException falls
     * back to the web store page for the same package id.
     */
    private void openMarketPage() {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }


    /**
     * Pauses audio only if it is playing, and does nothing when no player exists; the icon reset
     * is skipped once the activity is detached.
     */
    private void stopPlayback() {
        if (audioPlayer != null) {
            if (audioPlayer.isPlaying()) {
                audioPlayer.pausePlayback();
            }
            if (isActive) {
                playButton.setImageResource(R.drawable.play_noiseless);
            }
        }
    }

    /**
     * When RECORD_AUDIO is already granted, playback starts at once; otherwise AppUtils asks for
     * it and playback waits for onRequestPermissionsResult.
     */
    private void requestAudioPermission() {
        if (ContextCompat.checkSelfPermission(PlaySingleTrackActivity.this,
                Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            AppUtils.requestPermission(PlaySingleTrackActivity.this, PlaySingleTrackActivity.this);
        } else {
            startAudioPlayer();
        }
    }

    /**
     * When isVideoPlaying is set, this pauses and resets the icon. Otherwise an existing player is
     * paused if it reports playing, or started and flagged. If exoPlayer is still null afterwards,
     * initVideoPlayer creates it, so a press with no player only initialises without starting.
     */
    private void togglePlayPause() {
        if(isVideoPlaying) {
            if(exoPlayer != null) {
                pauseVideo();
            }
            isVideoPlaying = false;
            playButton.setImageResource(R.drawable.play_noiseless);
        } else {
            if(exoPlayer != null) {
                if (exoPlayer.isPlaying()) {
                    pauseVideo();
                } else {
                    playVideo();
                    isVideoPlaying = true;
                    playButton.setImageResource(R.drawable.play_noiseless_pressed);
                }
            }

        }
        if(exoPlayer == null) {
            initVideoPlayer();
        }
    }

    /**
     * A missing view is only logged and leaves the field null, and that value is what
     * startAudioPlayer hands to AudioPlayer.
     */
    private void setupVisualizer() {
        try {
            visualizer = findViewById(R.id.visualizer);
            if (visualizer != null) {
                Log.d("Custom_Visualizer", "Visualizer not null");
                visualizer.setColor(ContextCompat.getColor(this, R.color.white));
                visualizer.setDensity(70);
            } else {
                Log.d("Custom_Visualizer", "Visualizer null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void playByDefaultPlayer() {
        try {
            Uri videoUri = FileProvider.getUriForFile(this, getString(R.string.file_provider_authority), new File(filePath));
            Intent intent = new Intent(Intent.ACTION_VIEW, videoUri);
            intent.setDataAndType(videoUri, "video/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
            Log.d("my_tag", "playByDefaultPlayer: invoked");
        }
        catch (Exception e) {
            Toast.makeText(PlaySingleTrackActivity.this, "Can't play the file!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only the view's text changes; the path and filePath are left as they are.
     */
    private void setFileNameText(String fileName) {
        if (fileName.length() >= MAX_FILE_NAME_LENGTH) {
            fileName = fileName.substring(0, MAX_FILE_NAME_LENGTH - 4) + ".." + fileName.substring(fileName.length() - 3);
        }
        Log.d("my_tag", "setting audioFileNameTextView to:" + fileName);
        ((TextView) findViewById(R.id.audioFileNameTextView)).setText(fileName);
    }

    /**
     * Only the licence item is acted on; returning false reports every click as not consumed.
     */
    private void setupPopupMenu() {
        menuItemListener = new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                switch (item.getItemId()) {
                    case R.id.licence:
                        showCopyrightDialog();
                        break;
                }
                return false;
            }
        };
    }

    /**
     * onProgress sets the bar's maximum from getMediaDuration, and user positions go straight to
     * seekToPosition, so bar values and player positions share one scale.
     */
    private void setupSeekBar() {
        progressSeekBar = findViewById(R.id.audioPlayerProgressAndSeekBar);
        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The guard skips changes made by setProgress in onProgress; without it
                // every progress tick would seek the player back to where it already is.
                if (fromUser && audioPlayer != null) {
                    audioPlayer.seekToPosition(progress);
                    progressSeekBar.setProgress(progress);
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

    /**
     * The padding is cleared before the banner is loaded. onCreate reaches this for free users who
     * are offline or whose interstitials are blocked by AdPolicy.
     */
    private void loadAd() {
        findViewById(R.id.ad_holder).setPadding(0, 0, 0, 0);
        new AdBannerLoader(this).loadInto(findViewById(R.id.ad_holder));
    }

    private void showCopyrightDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.copyright_information, null);
        builder.setView(dialogLayout);
        builder.create();
        builder.show();
    }



    @Override
    public void onInterrupted() {

    }

    private void loadInterstitialAd() {

    }

    /**
     * Releases any earlier player before building a new one with this activity as listener and the
     * visualizer field. It then starts playback and shows the pressed icon. It is reached from
     * requestAudioPermission or from a granted permission result.
     */
    private void startAudioPlayer() {
        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer.stopPlayback();
        }
        audioPlayer = new AudioPlayer(this, this, filePath, this, visualizer);
        audioPlayer.startPlayback();
        playButton.setImageResource(R.drawable.play_noiseless_pressed);
    }

    /**
     * Hides the loading indicator and the video surface and shows the status text. onCreate uses
     * it for formats it passes to the default player, so the message set in onPlaybackError stays
     * visible.
     */
    public void showPlayerLayout() {
        loadingIndicator.setVisibility(View.INVISIBLE);
        videoPlayerView.setVisibility(View.GONE);
        statusTextView.setVisibility(View.VISIBLE);
    }

    /**
     * On completion the bar returns to the start and the icon to play, so the next press plays
     * from the beginning.
     */
    @Override
    public void onPlaybackCompleted2() {
        progressSeekBar.setProgress(0);
        playButton.setImageResource(R.drawable.play_noiseless);
    }

    /**
     * Uses the system chooser with a content URI and read grant. Audio is paused after the chooser
     * is launched, so it does not keep playing behind the target app.
     */
    public void OnShareAudio(View view) {
        File file = new File(filePath);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("audio/*");
        share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getString(R.string.file_provider_authority), file));
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, "Share Sound File"));

        if (audioPlayer != null) {
            if (audioPlayer.isPlaying()) {
                audioPlayer.pausePlayback();
            }
        }
    }

    /**
     * Each named share handler hands a fixed package name and display name to shareToApp.
     */
    public void OnShareAudioInImo(View view) {
        shareToApp("com.imo.android.imoim", "Imo");
    }

    public void OnShareAudioInLine(View view) {
        shareToApp("jp.naver.line.android", "Line");
    }

    public void OnShareAudioInShareIt(View view) {
        shareToApp("com.lenovo.anyshare.gps", "ShareIt");
    }

    public void OnShareAudioInSkype(View view) {
        shareToApp("com.skype.raider", "Skype");
    }

    public void OnShareAudioInTelegram(View view) {
        shareToApp("org.telegram.messenger", "Telegram");
    }


    public void OnShareAudioInViber(View view) {
        shareToApp("com.viber.voip", "Viber");
    }

    public void OnShareAudioInWhatsApp(View view) {
        shareToApp("com.whatsapp", "WhatsApp");
    }

    /**
     * The maximum is refreshed from the player's duration on every tick before the position is
     * set, so the bar needs no separate range setup.
     */
    @Override
    public void onProgress(int progress) {
        if (audioPlayer != null) {
            progressSeekBar.setMax(audioPlayer.getMediaDuration());
            progressSeekBar.setProgress(progress);
        }
    }

    /**
     * Resets the icon, shows a message and launches the external player; onCreate also calls it
     * directly for formats it does not play in-app.
     */
    @Override
    protected void onPlaybackError() {
        playButton.setImageResource(R.drawable.play_noiseless);
        statusTextView.setText("Unable to play. Try using default player.");
        playByDefaultPlayer();
    }

    @Override
    protected void onPlaybackPaused() {
        playButton.setImageResource(R.drawable.play_noiseless);
    }

    /**
     * Shows either the visualizer or the video container. The visibility check skips the swap when
     * the wanted container is already visible.
     */
    public void setLayoutForMediaType(MediaType mediaType) {
        switch (mediaType) {
            case VIDEO:
                if(videoPlayerContainer.getVisibility() != View.VISIBLE) {
                    visualizerContainer.setVisibility(View.GONE);
                    videoPlayerContainer.setVisibility(View.VISIBLE);
                }
                break;
            case AUDIO:

                if(visualizerContainer.getVisibility() != View.VISIBLE) {
                    videoPlayerContainer.setVisibility(View.GONE);
                    visualizerContainer.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * After the superclass finishes the activity, the player is released and nulled, so later
     * calls to stopPlayback and onDestroy skip it; a denied permission also comes through here.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (audioPlayer != null) {
            audioPlayer.release();
        }
        audioPlayer = null;
    }

    /**
     * The launching intent must carry extras with "mediaFilePath" and a serialized MediaType under
     * "fileType"; getExtras returning null or a missing path would throw here or in the branches
     * below.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_single_track);
        setupSeekBar();
        isActive = true;
        playButton = findViewById(R.id.play_button);
        shareButton = findViewById(R.id.shareButton);
        fileNameTextView = findViewById(R.id.audioFileNameTextView);
        rootLayout = findViewById(R.id.rootLayoutPlaySingleTrack);
        visualizerContainer = findViewById(R.id.visualizerContainer);
        videoPlayerContainer = findViewById(R.id.video_player);
        handler = new Handler();
        Bundle intentExtras = getIntent().getExtras();
        filePath = intentExtras.getString("mediaFilePath");
        mediaType = (MediaType) intentExtras.getSerializable("fileType");
        setLayoutForMediaType(mediaType);
        Log.d("VideoProcessing", "PlaySingleTrack filepath: " + filePath);
        // Ads are shown only to FREE users: the interstitial path when online and not blocked by
        // AdPolicy, the banner otherwise.
        if (User.userType.getValue() == User.Type.FREE) {
            if (NetworkChecker.isConnected(this) && !AdPolicy.isInterstitialBlocked(PlaySingleTrackActivity.this)) {
                loadInterstitialAd();
            } else {
                loadAd();
            }
        }

        // Must run before requestAudioPermission, because startAudioPlayer reads the visualizer
        // field when it builds AudioPlayer.
        setupVisualizer();

        if(mediaType == MediaType.AUDIO) {
            requestAudioPermission();
            File file = new File(filePath);
            String fileName = file.getName();
            setFileNameText(fileName);
            // menuItemListener is assigned only here, so showPopupMenu gets a listener only for
            // audio.
            setupPopupMenu();
        }
        else {
            // Takes the text after the last dot, lowercased, e.g. "/x/Clip.MTS" gives "mts"; with
            // no dot, lastIndexOf returns -1 and the whole path is used.
            fileExtension = filePath.substring(filePath.lastIndexOf('.') + 1).toLowerCase();
            if(fileExtension.equals("vob") || fileExtension.equals("mpg") || fileExtension.equals("mpeg") || fileExtension.equals("mts") ||
                    fileExtension.equals("flv")) {
                // For these five extensions the file is loaded and paused, and the error flow then
                // sends it to the default player.
                loadVideo(filePath);
                pauseVideo();
                showPlayerLayout();
                onPlaybackError();
            } else {
                loadVideo(filePath);
                // Other video formats are expected to start playing after loadVideo, so the icon
                // shows the pressed state at once.
                playButton.setImageResource(R.drawable.play_noiseless_pressed);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Schedules a garbage-collection request on the handler after the activity is destroyed.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Runtime.getRuntime().gc();
                System.gc();
            }
        }, 200);

        // stopPlayback pauses first, then the player is released; after onBackPressed the field is
        // already null and this is skipped.
        if(audioPlayer != null) {
            stopPlayback();
            audioPlayer.release();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isActive = false;
    }

    @Override
    protected void onPause() {
        // Runs before super.onPause while isActive is still true, so the icon is reset. The video
        // flag and icon are also cleared whatever the media type.
        stopPlayback();
        super.onPause();
        AppState.isHidden = true;

        isVideoPlaying = false;
        playButton.setImageResource(R.drawable.play_noiseless);
    }

    /**
     * For audio, a press while playing stops and rewinds to position 0 rather than pausing in
     * place. A null player, for example while permission is pending, shows an error toast. For
     * video, the five special extensions always go to the external player.
     */
    public void onPlayPause(View view) {
        if(mediaType == MediaType.AUDIO) {
            Log.d("my_tag", "playPause original button clicked");
            if (audioPlayer == null) {
                showToast(getString(R.string.player_error), 0);
                return;
            }

            if (audioPlayer.isPlaying()) {
                Log.d("my_tag", "audio player was playing");
                audioPlayer.pausePlayback();
                audioPlayer.seekToPosition(0);
                playButton.setImageResource(R.drawable.play_noiseless);
            } else {
                Log.d("my_tag", "trying to start audio player");
                audioPlayer.startPlayback();
                playButton.setImageResource(R.drawable.play_noiseless_pressed);
            }
        }
        else {
            if(fileExtension.equals("vob") || fileExtension.equals("mpg") || fileExtension.equals("mpeg") || fileExtension.equals("mts") ||
                    fileExtension.equals("flv")) {
               playByDefaultPlayer();
            }
            else {
                togglePlayPause();
            }
        }
    }

    public void onRateUs(View view) {
        // The rating status is saved before the store opens, even if the user leaves without
        // rating.
        AppUtils.saveValue(this, AppPaths.RATING_STATUS, "RATED");
        openMarketPage();
    }

    /**
     * A grant starts the audio player. Empty results from a cancelled request, or a denial, call
     * onBackPressed, which finishes the screen and releases any player.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_AUDIO_PERMISSIONS) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startAudioPlayer();
            } else {
                onBackPressed();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppState.isHidden = false;
    }

    /**
     * A new popup is built on every press and wired to the listener from setupPopupMenu.
     */
    public void showPopupMenu(View view) {
        PopupMenu morePopUpMenu = new PopupMenu(this, view);
        morePopUpMenu.setOnMenuItemClickListener(menuItemListener);
        morePopUpMenu.inflate(R.menu.more_option_menu);
        morePopUpMenu.show();
    }

    /**
     * Stops audio, then sends ACTION_SEND limited to the given package, with the MIME type from
     * AppUtils.getMimeType. The chooser is titled as if the app were missing.
     * ActivityNotFoundException shows an install prompt, and any other failure is logged and
     * reported with a generic toast.
     */
    public void shareToApp(String appPackageName, String appName) {
        stopPlayback();
        String fileName = "";
        try {
            fileName = filePath;
            Uri resource = FileProvider.getUriForFile(PlaySingleTrackActivity.this, getString(R.string.file_provider_authority), new File(fileName));
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType(AppUtils.getMimeType(filePath));
            shareIntent.setPackage(appPackageName);
            Log.d("my_tag", "audio format: " + AppUtils.getMimeType(filePath));
            shareIntent.putExtra(Intent.EXTRA_STREAM, resource);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(shareIntent, appName + " Is Not Installed!"));
        } catch (ActivityNotFoundException e) {
            showToast("Please Install " + appName + " First!", Toast.LENGTH_LONG);
        } catch (Exception e) {
            Log.e("my_tag", "shareToApp failed", e);
            showToast("Can't share the file!", Toast.LENGTH_LONG);
        }
    }

    /**
     * length is a Toast duration; the 0 passed by onPlayPause equals Toast.LENGTH_SHORT.
     */
    public void showToast(String message, int length) {
        Toast.makeText(this, message, length).show();
    }
}

/*
 * These tests record with the recorder tab inside NavigationActivity and check the saved files
 * with TestMedia for codec, rate, channels, duration within 250 ms and tone level. ToneMicrophone
 * is installed as the microphone, and MediaPlayer reports every source as 3000 ms long. Recording
 * runs in real time through Thread.sleep, while waitUntil and idle advance the main looper's
 * clock. Setup selects custom storage with a fresh folder served by FolderTreeProvider, and single
 * tests switch to device storage or clear the folder uri. Bottom-bar choices are spaced with
 * idle(1100), since the bar takes one choice a second.
 */
package app.jalleria.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.android.microphone.ToneMicrophone;
import com.android.providers.media.MediaStoreStandInProvider;
import com.draranor.noice_reducer.R;
import com.draranor.noice_reducer.activities.NavigationActivity;
import com.draranor.noice_reducer.activities.RecorderSettingsActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.audio.JalleRiaHelper;
import app.jalleria.AppConstants;
import app.media.AppPrefs;
import app.media.AppState;
import app.storage.FolderTreeProvider;
import balance.BalanceHelper;
import evbetix.MediaModel;
import pages.OutputPageFragment;
import testutil.TestMedia;

/**
 * The recorder tab as the program shows it (NavigationActivity, tag audio_recorder). The microphone
 * is ToneMicrophone (a 440 Hz tone at a real microphone's pace), Debian's ffmpeg encodes.
 */
@RunWith(RobolectricTestRunner.class)
public class RecorderTabTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every source MediaPlayer is given; the playback check looks for the take's FileProvider uri
     * here.
     */
    private final List<DataSource> played = new ArrayList<>();
    /**
     * Kept so the test can pause and resume the activity around the settings screen.
     */
    private ActivityController<NavigationActivity> controller;
    private NavigationActivity activity;
    private AudioRecorderFragment tab;
    private File folder;

    @Before
    public void showTab() throws Exception {
        // ToneMicrophone is uninstalled in noMicrophone after each test.
        ToneMicrophone.install(440);
        // MediaPlayer has no decoder here: every source reads as 3 s long
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            // 3000 ms duration with no preparation delay; idle(3500) later outlasts it so playback
            // ends.
            return new ShadowMediaPlayer.MediaInfo(3000, 0);
        });
        // the app names its device folders once per JVM (AppConstants): keep the device's storage there
        ShadowEnvironment.setExternalStorageDirectory(new File(AppConstants.rootDir).getParentFile().toPath());
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.POST_NOTIFICATIONS);
        // the folder chosen as custom storage in the storage dialog
        folder = TestMedia.newFile("rec" + System.nanoTime());
        assertTrue(folder.mkdirs());
        AppPrefs.Companion.init(app);
        AppPrefs.INSTANCE.setFolderUri(app, FolderTreeProvider.install(folder).toString());
        AppPrefs.INSTANCE.setCustomStorageSelected(true);

        controller = Robolectric.buildActivity(NavigationActivity.class).setup();
        activity = controller.get();
        // Setup waits 1.5 s of looper time before the first bar choice, so the bar takes it.
        idle(1500);
        select(R.id.action_audio_recorder);
        tab = (AudioRecorderFragment) activity.getSupportFragmentManager().findFragmentByTag("audio_recorder");
        // The record button shows only once the tab has settled on a free file name.
        waitUntil("the free name", () -> view(R.id.ib_record).getVisibility() == View.VISIBLE);
    }

    @After
    public void noMicrophone() {
        ToneMicrophone.uninstall();
        MediaStoreStandInProvider.setRoot(null);
    }

    @Test
    public void recordPauseResumeSaveIntoTheChosenFolderUnderAFreeNameAndPlayBack() throws Exception {
        assertEquals("Recording", text(R.id.et_filename));
        assertEquals(".m4a", text(R.id.tv_format));
        record();
        assertEquals(View.VISIBLE, view(R.id.loading_image).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.ib_save).getVisibility());
        assertImage(R.id.ib_record, R.drawable.img_pause);
        // Record 700 ms, pause 600 ms, resume 700 ms: the paused stretch is left out, so the file
        // should last about 700 + 700 = 1400 ms.
        Thread.sleep(700);
        click(R.id.ib_record);
        assertImage(R.id.ib_record, R.drawable.ic_record_icon);
        Thread.sleep(600);
        click(R.id.ib_record);
        Thread.sleep(700);
        click(R.id.ib_save);
        // This toast marks the end of the copy into the chosen folder.
        waitUntil("the copy", () -> "File Saved Successfully".equals(ShadowToast.getTextOfLatestToast()));

        File saved = new File(folder, "Noise_Reducer/Recorder/Recording.m4a");
        String info = TestMedia.info(saved);
        // info is also the failure message, so a mismatch shows the whole stream description.
        assertTrue(info, info.contains("Audio: aac") && info.contains("44100 Hz, mono"));
        assertEquals(1400, TestMedia.durationMs(saved), 250);
        // A level above -30 dB shows the tone was recorded rather than silence.
        assertTrue(TestMedia.toneDb(saved) > -30);

        click(R.id.ib_play);
        assertImage(R.id.ib_play, R.drawable.play_pressed);
        // The tab plays the take from the path under ORIGINAL_RECORDED_LOC_KEY, shared through the
        // app's FileProvider authority.
        File take = new File(JalleRiaHelper.getStringPref("ORIGINAL_RECORDED_LOC_KEY", activity));
        assertTrue(played.contains(DataSource.toDataSource(activity,
                FileProvider.getUriForFile(activity, activity.getString(R.string.file_provider_authority), take))));
        idle(3500);
        assertImage(R.id.ib_play, R.drawable.custom_recorder_play_btn_drawable);

        // the next take gets the next free name in the folder
        record();
        // Recording.m4a now exists in the folder, so the next free name is Recording_1.
        assertEquals("Recording_1", text(R.id.et_filename));
        Thread.sleep(1200);
        click(R.id.ib_save);
        File second = new File(folder, "Noise_Reducer/Recorder/Recording_1.m4a");
        // Both checks are needed because the file may exist before it is complete; lastsAbout
        // stays false until it reads about 1200 ms.
        waitUntil("the second copy", () -> second.length() > 0 && lastsAbout(second, 1200));
    }

    @Test
    public void theSettingsScreensChoicesMakeTheNextRecordingWhichTheNoiseReducerTakes() throws Exception {
        // device storage: the recording is saved in the recordings folder
        AppPrefs.INSTANCE.setCustomStorageSelected(false);
        // The tab's settings button starts RecorderSettingsActivity, which the test then builds
        // from that same intent.
        activity.findViewById(R.id.ibRecordSettings).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecorderSettingsActivity.class.getName(), opened.getComponent().getClassName());
        // Choices 1, 1 and 3 on the format, channel and rate spinners give .wav, stereo and 16000
        // Hz, as checked below.
        controller.pause();
        ActivityController<RecorderSettingsActivity> settings = Robolectric.buildActivity(RecorderSettingsActivity.class, opened).setup();
        ((Spinner) settings.get().findViewById(R.id.spFileFormat)).setSelection(1);
        ((Spinner) settings.get().findViewById(R.id.spChannel)).setSelection(1);
        ((Spinner) settings.get().findViewById(R.id.spFrameRate)).setSelection(3);
        idle(0);
        // Ending the settings screen and resuming the main activity makes the tab show the new
        // format.
        settings.pause().stop().destroy();
        controller.resume();
        assertEquals(".wav", text(R.id.tv_format));

        record();
        Thread.sleep(1000);
        click(R.id.ib_save);
        // With device storage the take goes to recordingsDirectory under the shown name.
        File saved = new File(AppState.recordingsDirectory, text(R.id.et_filename) + ".wav");
        String info = TestMedia.info(saved);
        assertTrue(info, info.contains("Audio: pcm_s16le") && info.contains("16000 Hz, stereo"));
        assertEquals(1000, TestMedia.durationMs(saved), 250);

        BalanceHelper.getInstance(activity).setBalance(600000L);
        // The denoise tap switches the bottom bar to the noise reducer, so a second must pass
        // since the last bar choice.
        idle(1100);
        click(R.id.ib_denoise);
        assertEquals(R.id.action_noise_reducer,
                ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation_view)).getSelectedItemId());
        // Finished means the static progress fragment's finish text plus a stored noiseless wav
        // path; that output should last about 1000 ms, like the take.
        waitUntil("the denoised recording", () -> {
            View root = JalleRiaFragment.progressFragment == null ? null : JalleRiaFragment.progressFragment.getView();
            TextView done = root == null ? null : root.findViewById(R.id.progress_finish_msg);
            return done != null && done.getText().toString().equals("Processing Finished!")
                    && JalleRiaHelper.getStringPref("rnnoise_noiseless_wav_path", activity) != null;
        });
        assertTrue(lastsAbout(new File(JalleRiaHelper.getStringPref("rnnoise_noiseless_wav_path", activity)), 1000));
    }

    /** Custom storage whose chosen folder is gone: the take is saved in the recordings folder. */
    @Test
    public void withTheChosenFolderGoneTheTakeIsSavedOnTheDevice() throws Exception {
        record();
        Thread.sleep(1000);
        // The folder uri is cleared while recording; the name is read before saving, since the tab
        // may change it after a save.
        AppPrefs.INSTANCE.setFolderUri(app, null);
        String name = text(R.id.et_filename);
        click(R.id.ib_save);
        waitUntil("the save", () -> "File Saved Successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(lastsAbout(new File(AppState.recordingsDirectory, name + ".m4a"), 1000));
    }

    /** The outputs tab, opened before, lists each take saved since when the user comes back to it. */
    @Test
    public void theOutputsTabListsTheTakesSavedSinceItWasOpened() throws Exception {
        // device storage, which the outputs tab lists through the media store
        AppPrefs.INSTANCE.setCustomStorageSelected(false);
        // The outputs tab lists device storage through the media store, so the provider is
        // registered over rootDir's parent with video read granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        MediaStoreStandInProvider.setRoot(new File(AppConstants.rootDir).getParentFile());
        Robolectric.setupContentProvider(MediaStoreStandInProvider.class, "media");
        // the bar takes one choice a second
        idle(1100);
        // Opening outputs once before any take creates its pages; the recordings page is position
        // 2.
        select(R.id.action_noise_reducer);
        idle(1100);
        select(R.id.action_outputs);
        waitUntil("the recordings page", () -> recordings() != null);
        List<String> takes = new ArrayList<>();
        // Each round goes back to the recorder, re-reads the tab by tag, saves "Take i" with the
        // current format and returns to outputs. It then waits until page 2 lists every take so
        // far.
        for (int i = 1; i <= 2; i++) {
            idle(1100);
            select(R.id.action_audio_recorder);
            tab = (AudioRecorderFragment) activity.getSupportFragmentManager().findFragmentByTag("audio_recorder");
            waitUntil("the free name", () -> view(R.id.ib_record).getVisibility() == View.VISIBLE);
            name("Take " + i);
            String take = "Take " + i + text(R.id.tv_format);
            record();
            Thread.sleep(800);
            click(R.id.ib_save);
            waitUntil("the take", () -> new File(AppState.recordingsDirectory, take).length() > 0);
            takes.add(take);
            idle(1100);
            select(R.id.action_outputs);
            waitUntil("the takes listed", () -> recordings().containsAll(takes));
        }
        idle(1100);   // the bar takes choices again when the next test starts
    }

    @Test
    public void badNamesAreRefusedLeavingAsksFirstAndDiscardDeletesTheTake() throws Exception {
        // An empty name and a name containing ':' are each refused with a dialog, and no recording
        // starts.
        name("");
        click(R.id.ib_record);
        assertTrue(dialogTexts().contains("Please enter a file name"));
        name("take:2");
        click(R.id.ib_record);
        assertTrue(dialogTexts().contains("A file name cannot contain / \\ ? * \" or :"));
        assertFalse(tab.isRecording());

        name("Take");
        record();
        File take = new File(JalleRiaHelper.getStringPref("ORIGINAL_RECORDED_LOC_KEY", activity));
        assertEquals("Take.m4a", take.getName());
        idle(1100);
        // Leaving mid-recording asks first; the tab stays added and recording until the dialog is
        // answered.
        select(R.id.action_noise_reducer);
        assertTrue(dialogTexts().contains("Recording on progress.\n Want to continue recording?"));
        assertTrue(tab.isAdded() && tab.isRecording());
        ShadowDialog.getLatestDialog().dismiss();

        Thread.sleep(500);
        // Cancelling stops the recording, deletes the take file and toasts recording_cancelled.
        click(R.id.ib_cancel);
        assertEquals(activity.getString(R.string.recording_cancelled), ShadowToast.getTextOfLatestToast());
        assertFalse(take.exists());
        assertFalse(tab.isRecording());
    }

    private void record() throws InterruptedException {
        click(R.id.ib_record);
        // Recording may start after the click returns, so the state is polled.
        waitUntil("the recording", () -> tab.isRecording());
    }

    private void select(int item) {
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation_view)).setSelectedItemId(item);
        // idle(0) runs the work the selection posted without moving the clock.
        idle(0);
    }

    private View view(int id) {
        return tab.getView().findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        idle(0);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void name(String name) {
        ((EditText) view(R.id.et_filename)).setText(name);
    }

    private void assertImage(int id, int drawable) {
        assertEquals(drawable, shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId());
    }

    /** The texts of every dialog shown so far. */
    private static List<String> dialogTexts() {
        List<String> texts = new ArrayList<>();
        // Shown dialogs include earlier ones, so the list builds up over a test and contains finds
        // any dialog shown so far.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collect(View v, List<String> texts) {
        // Depth-first over the decor view; buttons and edit fields are TextViews too, so their
        // texts are included.
        if (v instanceof TextView) texts.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
        }
    }

    /** The titles on the outputs tab's recordings page; null before the page is made. */
    private List<String> recordings() {
        // The outputs fragment's child page at switcher position 2.
        OutputPageFragment page = (OutputPageFragment) activity.getSupportFragmentManager().findFragmentByTag("output_fragment")
                .getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":2");
        if (page == null) return null;
        List<String> titles = new ArrayList<>();
        for (MediaModel item : page.getItems()) titles.add(item.getTitle());
        return titles;
    }

    private static boolean lastsAbout(File file, long ms) {
        try {
            // Within strictly less than 250 ms. A RuntimeException while the file is still being
            // written counts as false, so waitUntil keeps polling.
            return Math.abs(TestMedia.durationMs(file) - ms) < 250;
        } catch (RuntimeException notYetReadable) {
            return false;
        }
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms and runs every task due by then; 0 runs only what
        // is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper (and its clock) while the workers' threads go on, until done. */
    private static void waitUntil(String what, BooleanSupplier done) throws InterruptedException {
        // Allows 60 s of wall-clock time. The timeout is asserted before each round, so the
        // failure names what was awaited. Each round moves the looper's clock 100 ms and sleeps 20
        // ms for the worker threads.
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            idle(100);
            Thread.sleep(20);
        }
    }
}

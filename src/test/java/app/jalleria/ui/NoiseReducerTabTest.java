/*
 * Drives the noise reducer tab end to end under Robolectric: clicks open the source chooser and
 * media picker, picker results start the audio or video denoise, and save asks for a folder
 * through the system tree picker first. showTab clears static state left by earlier tests, builds
 * the activity, finds the tab and sets a known balance. The helpers poll the screen (the progress
 * dialog's texts, message dialogs, saved files) while waitUntil keeps idling the main looper,
 * because results come back from worker threads. AppConstants.priorityLevel is static and is reset
 * in a finally block.
 */
package app.jalleria.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.TextView;
import android.view.View;

import com.draranor.noice_reducer.MediaPicker.MediaPickerActivity;
import com.draranor.noice_reducer.R;
import com.draranor.noice_reducer.activities.NavigationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.audio.AudioProcessor;
import app.audio.JalleRiaHelper;
import app.audio.ProgressDialogFragment;
import app.denoise.DenoiseVideoFragment;
import app.jalleria.AppConstants;
import app.storage.FolderTreeProvider;
import balance.BalanceHelper;
import testutil.TestMedia;

/**
 * The noise reducer tab as the program shows it (NavigationActivity, tag noise_reducer): the media
 * picker's result starts the jobs, Debian's ffmpeg and the rnnoise library do the work.
 */
@RunWith(RobolectricTestRunner.class)
public class NoiseReducerTabTest {
    /**
     * Saves are charged in milliseconds of input, so a 3000 ms input takes 3000 off this balance.
     */
    private static final long BALANCE = 600000L;
    private NavigationActivity activity;
    private JalleRiaFragment tab;

    @Before
    public void showTab() {
        // MediaPlayer has no decoder here: every source reads as 3 s long.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Granted up front, so the tab has both permissions without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS);
        // Static on the fragment class, so a value left by an earlier test would otherwise leak
        // into this one.
        JalleRiaFragment.inputUri = null;
        activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        // Gives the tab time to attach before it is looked up by tag.
        idle(500);
        tab = (JalleRiaFragment) activity.getSupportFragmentManager().findFragmentByTag("noise_reducer");
        assertNotNull(tab);
        // Set after the activity is built, so the tab works against this known amount.
        BalanceHelper.getInstance(activity).setBalance(BALANCE);
    }

    @Test
    public void pickedAudioIsDenoisedWithProgressThenBothVersionsPlay() throws Exception {
        File input = TestMedia.noisyAudio("mp3");
        denoise(input);

        File wav = new File(JalleRiaHelper.getStringPref("rnnoise_noiseless_wav_path", activity));
        // After an MP3 round trip the noise must fall by more than 10 dB, a looser check than the
        // processor test's 15 dB.
        assertTrue(TestMedia.noiseDb(wav) < TestMedia.noiseDb(input) - 10);
        assertEquals(TestMedia.toneDb(input), TestMedia.toneDb(wav), 3);
        // The finish notification is posted under the buildCode id.
        Notification done = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(AppConstants.buildCode);
        assertEquals("Processing Finished!", done.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Dismisses the finished progress dialog before the tab's own buttons are used.
        closeProgress();

        click(R.id.playOriginal);
        assertImage(R.id.playOriginal, R.drawable.play_pressed);
        click(R.id.playNoiseLess);
        assertImage(R.id.playNoiseLess, R.drawable.play_noiseless_pressed);
        // Pressing the noiseless button sets the original's button back to its plain image.
        assertImage(R.id.playOriginal, R.drawable.play_original);
    }

    @Test
    public void savesWavAacAndMp3IntoTheChosenFolderChargingTheBalanceOnce() throws Exception {
        File input = TestMedia.noisyAudio("m4a");
        denoise(input);
        closeProgress();
        File folder = chooseFolder();
        // Counted before saving, because the denoise and folder choice may already have sent this
        // action.
        int savedBroadcasts = broadcast("file_saved");

        String[] formats = {"wav", "aac", "mp3"};
        for (int i = 0; i < formats.length; i++) {
            click(R.id.saveButton);
            // The items are picked by index; positions 0, 1 and 2 are wav, aac and mp3, in the
            // same order as formats.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
            final String ext = formats[i];
            // Waits for a non-empty file that reads as about 3 s and for the saved message, so the
            // file is complete before it is measured.
            waitUntil(ext + " saved", () -> lastsThreeSeconds(saved(folder, ext))
                    && finishMessage().startsWith(activity.getString(R.string.audio_saved_in)));
            File out = saved(folder, ext);
            assertTrue(TestMedia.noiseDb(out) < TestMedia.noiseDb(input) - 10);
            // the first save of a picked input is charged its length, later saves are free
            assertEquals(BALANCE - 3000, BalanceHelper.getInstance(activity).getBalance());
            closeProgress();
        }
        // Three saves must raise three file_saved broadcasts and at least three media-scan
        // requests.
        assertTrue(broadcast(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE) >= 3);
        assertEquals(savedBroadcasts + 3, broadcast("file_saved"));
    }

    @Test
    public void pickedVideoIsDenoisedPreviewedAndSavedInAChosenVideoFormat() throws Exception {
        File video = TestMedia.video();
        // Unlike audio(), the video result carries no path extra, only uri, name and duration.
        pick(R.id.select_video, new Intent().putExtra("uri", Uri.fromFile(video).toString())
                .putExtra("name", video.getName()).putExtra("duration", "3000"));
        waitUntil("the denoised video", () -> tab.denoisedDone);
        // The merged denoised video's path is read back from preferences.
        File merged = new File(JalleRiaHelper.getStringPref("noiseless-video-file-path", activity));
        assertTrue(TestMedia.info(merged).contains("Video: h264"));
        assertTrue(TestMedia.noiseDb(merged) < TestMedia.noiseDb(video) - 10);
        closeProgress();

        click(R.id.playNoiseLess);
        // Playing the noiseless version points the player at the merged file.
        assertEquals(merged.getPath(), tab.getSource());

        File folder = chooseFolder();
        click(R.id.saveButton);
        AlertDialog formats = ShadowAlertDialog.getLatestAlertDialog();
        // Picked by label because the list starts with section titles and the audio formats.
        shadowOf(formats).clickOnItem(items(formats).indexOf("mkv (Fastest)"));
        waitUntil("the saved video", () -> finishMessage().contains("Video Saved Successfully!")
                && lastsThreeSeconds(saved(folder, "mkv")));
        File out = saved(folder, "mkv");
        assertTrue(TestMedia.info(out).contains("Video: h264"));
        assertTrue(TestMedia.noiseDb(out) < TestMedia.noiseDb(video) - 10);
        // Only a decrease is checked for video, not an exact amount.
        assertTrue(BalanceHelper.getInstance(activity).getBalance() < BALANCE);
    }

    /** A video denoise cancelled after a save leaves the saved video where it is. */
    @Test
    public void aCancelledVideoDenoiseKeepsTheVideoSavedBefore() throws Exception {
        File video = TestMedia.video();
        pick(R.id.select_video, new Intent().putExtra("uri", Uri.fromFile(video).toString())
                .putExtra("name", video.getName()).putExtra("duration", "3000"));
        waitUntil("the denoised video", () -> tab.denoisedDone);
        closeProgress();
        File folder = chooseFolder();
        click(R.id.saveButton);
        AlertDialog formats = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(formats).clickOnItem(items(formats).indexOf("mkv (Fastest)"));
        waitUntil("the saved video", () -> finishMessage().contains("Video Saved Successfully!")
                && lastsThreeSeconds(saved(folder, "mkv")));
        File out = saved(folder, "mkv");
        closeProgress();

        // A two-minute video keeps the denoise running long enough for the cancel click to land
        // mid-run.
        File longVideo = TestMedia.make("long-video.mp4", "-f", "lavfi", "-i", "testsrc=duration=120:size=160x120:rate=10",
                "-f", "lavfi", "-i", "anoisesrc=duration=120:sample_rate=48000:amplitude=0.1",
                "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest");
        pick(R.id.select_video, new Intent().putExtra("uri", Uri.fromFile(longVideo).toString())
                .putExtra("name", longVideo.getName()).putExtra("duration", "120000"));
        // The dialog's view must exist and the dialog must be showing before the cancel button can
        // be clicked.
        waitUntil("the progress dialog", () -> progressView(R.id.cancle_button_progressdialog) != null
                && progress().getDialog().isShowing());
        progressView(R.id.cancle_button_progressdialog).performClick();
        // The message is compared in lower case, so any capitalisation of "cancelled" matches.
        waitUntil("the cancel", () -> finishMessage().toLowerCase().contains("cancelled"));
        idle(500);
        // The earlier saved video must still exist after the cancel.
        assertTrue(out.exists());
    }

    @Test
    public void cancellingTheDenoiseStopsItAndSaysSo() throws Exception {
        // Two minutes of noise keeps the denoise running while the cancel is clicked.
        File input = TestMedia.make("long-noisy.wav", "-f", "lavfi", "-i",
                "anoisesrc=duration=120:sample_rate=48000:amplitude=0.1", "-ac", "1");
        pick(R.id.select_audio, audio(input, "120000"));
        waitUntil("the progress dialog", () -> progressView(R.id.cancle_button_progressdialog) != null
                && progress().getDialog().isShowing());

        progressView(R.id.cancle_button_progressdialog).performClick();
        waitUntil("the cancel message", () -> messages().contains("Denoising cancelled"));
        // The cancel sets the processor's static interrupted flag.
        assertTrue(AudioProcessor.interrupted);
        idle(3000);
        // After 3 s of looper time, the sample player is no longer running.
        assertFalse(tab.sampleAudioProcessor.isRunning());
        // A cancel must clear both the stored denoised path and the picked input.
        assertNull(JalleRiaHelper.getStringPref("rnnoise_noiseless_wav_path", activity));
        assertNull(JalleRiaFragment.inputUri);
        // the tab is back to idle: the next denoise runs
        denoise(TestMedia.noisyWav());
    }

    /** A denoise cancelled after a save leaves the saved file where it is. */
    @Test
    public void aCancelledDenoiseKeepsTheFileSavedBefore() throws Exception {
        denoise(TestMedia.noisyAudio("mp3"));
        closeProgress();
        File folder = chooseFolder();
        click(R.id.saveButton);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitUntil("wav saved", () -> lastsThreeSeconds(saved(folder, "wav"))
                && finishMessage().startsWith(activity.getString(R.string.audio_saved_in)));
        File out = saved(folder, "wav");
        closeProgress();

        pick(R.id.select_audio, audio(TestMedia.make("long-noisy.wav", "-f", "lavfi", "-i",
                "anoisesrc=duration=120:sample_rate=48000:amplitude=0.1", "-ac", "1"), "120000"));
        waitUntil("the progress dialog", () -> progressView(R.id.cancle_button_progressdialog) != null
                && progress().getDialog().isShowing());
        progressView(R.id.cancle_button_progressdialog).performClick();
        waitUntil("the cancel message", () -> messages().contains("Denoising cancelled"));
        idle(500);
        assertTrue(out.exists());
    }

    @Test
    public void theSamplesPlay() {
        click(R.id.playOriginal);
        assertImage(R.id.playOriginal, R.drawable.play_pressed);
        assertEquals("00:00:03", ((TextView) view(R.id.tvMediaDurationHHMMSS)).getText().toString());
        idle(1000);
        assertTrue(((SeekBar) view(R.id.audioPlayerProgressAndSeekBar)).getProgress() > 0);

        click(R.id.playNoiseLess);
        assertImage(R.id.playNoiseLess, R.drawable.play_noiseless_pressed);
        assertImage(R.id.playOriginal, R.drawable.play_original);
    }

    @Test
    public void anEmptyOrBrokenAudioEndsInTheErrorMessage() throws Exception {
        // an empty file reports no length: the probe finds none and the input is refused
        File empty = TestMedia.newFile("empty.mp3");
        // createNewFile returns true only when it made the file, so it is known to be empty.
        assertTrue(empty.createNewFile());
        // The picker reports a duration of 0 for the empty file.
        pick(R.id.select_audio, audio(empty, "0"));
        waitUntil("the refusal", () -> messages().contains("Audio must be at least 1 seconds long!"));

        File broken = TestMedia.newFile("broken.mp3");
        Files.write(broken.toPath(), "not audio at all".getBytes());
        pick(R.id.select_audio, audio(broken, "3000"));
        // A file with a claimed length of 3000 ms but unreadable content ends in the
        // denoising-failed message.
        waitUntil("the failure", () -> messages().contains(activity.getString(R.string.denoising_failed_msg)));
        // A failure clears the picked input as well.
        assertNull(JalleRiaFragment.inputUri);
    }

    @Test
    public void videoFormatListPutsTheSourceFormatFirstAndRefusesTheTitles() throws Exception {
        File video = TestMedia.video();
        // Fields are set directly to reach the save dialog without running a video denoise;
        // hasAudioStream also makes progress() read the video path's dialog.
        tab.hasAudioStream = true;
        tab.videoUri = Uri.fromFile(video);
        tab.videoName = "clip.mov";
        tab.outputFilePath = video.getPath();
        // The stored path gives the save dialog a denoised WAV to offer.
        JalleRiaHelper.putStringPref("rnnoise_noiseless_wav_path", TestMedia.cleanWav().getPath(), activity);
        chooseFolder();
        try {
            click(R.id.saveButton);
            AlertDialog formats = ShadowAlertDialog.getLatestAlertDialog();
            // The source's own extension comes first among the video formats, marked Fastest,
            // followed by mkv; the other formats follow in a fixed order.
            assertEquals(Arrays.asList("AUDIO FORMAT", "wav", "aac", "mp3", "VIDEO FORMAT", "mov (Fastest)",
                    "mkv (Fastest)", "mp4", "3gp", "flv", "wmv", "mpg", "mpeg", "avi", "m4v", "mts", "vob"), items(formats));
            // Item 4 is the VIDEO FORMAT title: tapping it only shows a toast and starts no
            // progress dialog.
            shadowOf(formats).clickOnItem(4);
            assertEquals("Please select a format", ShadowToast.getTextOfLatestToast());
            assertFalse(progress().isAdded());

            // a rotated source can't be stream-copied into mkv
            AppConstants.priorityLevel = 90;
            tab.videoName = "clip.mkv";
            click(R.id.saveButton);
            List<String> rotated = items(ShadowAlertDialog.getLatestAlertDialog());
            // With mkv as the source and the rotation set, mkv and mp4 come first without the
            // Fastest mark, and the list still has 17 items.
            assertEquals(Arrays.asList("VIDEO FORMAT", "mkv", "mp4"), rotated.subList(4, 7));
            assertEquals(17, rotated.size());
        } finally {
            AppConstants.priorityLevel = 0;
        }
    }

    // ---- the program's own ways in ----

    private static Intent audio(File file, String durationMs) {
        // The audio result gives the same plain path as both path and uri.
        return new Intent().putExtra("path", file.getPath()).putExtra("uri", file.getPath())
                .putExtra("name", file.getName()).putExtra("duration", durationMs);
    }

    /** Add → the source chooser → the media picker, which answers with result. */
    private void pick(int source, Intent result) {
        click(R.id.addNewSound);
        // The source chooser is the latest dialog, and the button with the given id picks audio or
        // video.
        ShadowDialog.getLatestDialog().findViewById(source).performClick();
        idle(0);
        // The click must have launched the media picker for a result; anything else fails here.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaPickerActivity.class.getName(), picker.getComponent().getClassName());
        // Hands the result back as if the picker had returned it with RESULT_OK.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, result);
        idle(0);
    }

    private void denoise(File input) throws InterruptedException {
        pick(R.id.select_audio, audio(input, "3000"));
        // Done when the progress dialog's finish text is exactly the success text.
        waitUntil("the denoised audio", () -> finishMessage().equals("Processing Finished!"));
    }

    /** Save under scoped storage first asks for a folder: the system picker returns a tree. */
    private File chooseFolder() {
        click(R.id.saveButton);
        // The first save, with no folder chosen yet, launches the tree picker instead of saving.
        Intent tree = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, tree.getAction());
        // nanoTime makes each chosen folder's name unique.
        File folder = TestMedia.newFile("saf" + System.nanoTime());
        assertTrue(folder.mkdirs());
        shadowOf(activity).receiveResult(tree, Activity.RESULT_OK,
                new Intent().setData(FolderTreeProvider.install(folder)));
        idle(100);
        return folder;
    }

    private void closeProgress() {
        // The OK button is only found while the progress dialog's view exists.
        View ok = progressView(R.id.ok_button_progressdialog);
        assertNotNull("the progress dialog is not up", ok);
        ok.performClick();
        idle(100);
    }

    // ---- looking at the screen ----

    private View view(int id) {
        // Looks up ids in the tab's own root view, not the activity's.
        return tab.rootView.findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        // idle(0) runs what the click posted for now, without advancing the clock.
        idle(0);
    }

    private void assertImage(int button, int drawable) {
        // Compares the resource id the shown drawable was created from.
        assertEquals(drawable, shadowOf(((ImageButton) view(button)).getDrawable()).getCreatedFromResId());
    }

    /** The progress dialog of the running path: the tab's own for audio, its base's for video. */
    private ProgressDialogFragment progress() {
        return tab.hasAudioStream ? ((DenoiseVideoFragment) tab).progressFragment : JalleRiaFragment.progressFragment;
    }

    private <T extends View> T progressView(int id) {
        // Null when there is no dialog or no view yet, so pollers can keep testing without a
        // NullPointerException.
        View root = progress() == null ? null : progress().getView();
        return root == null ? null : root.findViewById(id);
    }

    private String finishMessage() {
        TextView message = progressView(R.id.progress_finish_msg);
        // Empty rather than null, so the startsWith and contains checks in waits need no null
        // test.
        return message == null ? "" : message.getText().toString();
    }

    /** The texts of the app's message dialogs (DialogHelper.showMessage) shown so far. */
    private static List<String> messages() {
        List<String> texts = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Shown dialogs without a message view are skipped.
            TextView message = dialog.findViewById(R.id.message);
            if (message != null) texts.add(message.getText().toString());
        }
        return texts;
    }

    private static List<String> items(AlertDialog dialog) {
        ListAdapter adapter = dialog.getListView().getAdapter();
        List<String> items = new ArrayList<>();
        // String.valueOf turns each adapter item into the text the list shows.
        for (int i = 0; i < adapter.getCount(); i++) items.add(String.valueOf(adapter.getItem(i)));
        return items;
    }

    private static File saved(File folder, String ext) {
        // Only the Denoised sub folder is searched; an empty file is skipped, since a save still
        // writing may have just created it.
        File[] files = new File(folder, "Noise_Reducer/Denoised").listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.getName().toLowerCase().endsWith("." + ext) && f.length() > 0) return f;
            }
        }
        return null;
    }

    private static boolean lastsThreeSeconds(File file) {
        try {
            // Within 300 ms of 3 s counts. A file that cannot be read yet throws, and that counts
            // as not yet done.
            return file != null && Math.abs(TestMedia.durationMs(file) - 3000) < 300;
        } catch (RuntimeException notYetReadable) {
            return false;
        }
    }

    private static int broadcast(String action) {
        int n = 0;
        // Counts every broadcast the application has sent during this test with that action.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(i.getAction())) n++;
        }
        return n;
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by the given time and runs the tasks that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper (and its clock) while the workers' threads go on, until done. */
    private static void waitUntil(String what, BooleanSupplier done) throws InterruptedException {
        // Fails after 120 s of real time, naming what was awaited.
        long end = System.currentTimeMillis() + 120000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // Short rounds of 20 ms of looper time and 5 ms of sleep keep main-thread work and
            // worker threads both moving.
            idle(20);
            Thread.sleep(5);
        }
    }
}

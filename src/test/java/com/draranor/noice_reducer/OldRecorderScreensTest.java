/*
 * Tests two recorder screens. AudioRecorderActivity runs on Robolectric's MediaRecorder. Between
 * the start and stop clicks, the test's record helper puts an encoded file at the recorder's
 * output path. It also registers a duration for that file with ShadowMediaMetadataRetriever.
 * RecordAudioActivity records from ToneMicrophone, which a test installs and every test uninstalls
 * afterwards. Before each test, RECORD_AUDIO is granted, every MediaPlayer source reports 3000 ms,
 * and the recordings folder is emptied so names start fresh. The cases cover recorder settings,
 * the minimum length, numbered names, and file-name checks; the first and last also check that the
 * take is handed back with its path.
 */
package com.draranor.noice_reducer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.microphone.ToneMicrophone;
import com.draranor.noice_reducer.activities.RecordAudioActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import app.media.AppPaths;
import testutil.TestMedia;

/**
 * The recorders of older versions: AudioRecorderActivity (MediaRecorder; Robolectric's recorder
 * writes nothing, so the test puts an encoded take where it records) and RecordAudioActivity (the
 * app's AudioRecorder on ToneMicrophone, encoded by Debian's ffmpeg). Both hand the take to their
 * caller for denoising.
 */
@RunWith(RobolectricTestRunner.class)
public class OldRecorderScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void microphone() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        File dir = new File(AppPaths.recordingsDirectory);
        dir.mkdirs();
        // Files left by earlier tests would change which name the next take gets.
        for (File left : dir.listFiles()) left.delete();
    }

    @After
    public void noMicrophone() {
        // Runs after every test; most never installed the tone microphone.
        ToneMicrophone.uninstall();
    }

    @Test
    public void audioRecorderRecordsAacPlaysItBackAndReturnsIt() throws Exception {
        AudioRecorderActivity activity = Robolectric.buildActivity(AudioRecorderActivity.class).setup().get();
        activity.findViewById(R.id.record_button_recorder).performClick();
        // Reads the recorder the activity holds in its mediaRecorder field.
        ShadowMediaRecorder recorder = shadowOf(activity.mediaRecorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(MediaRecorder.AudioEncoder.AAC, recorder.getAudioEncoder());
        assertEquals(1, recorder.getAudioChannels());
        assertEquals(44100, recorder.getAudioSamplingRate());
        // With the folder emptied, the first take is expected at Recording.m4a.
        File take = new File(AppPaths.recordingsDir, "Recording.m4a");
        assertEquals(take.getPath(), recorder.getOutputPath());
        // The 3000 ms duration is registered before the stop click, so the stop path sees a take
        // over a second long; the next test uses 600 ms for the opposite case.
        record(take, TestMedia.noisyAudio("m4a"), 3000);

        activity.findViewById(R.id.record_button_recorder).performClick();
        idle(100);
        // Stopping returns the recorder to its initial state.
        assertEquals(ShadowMediaRecorder.STATE_INITIAL, recorder.getState());
        // The toast is the saved-in text followed directly by the full path.
        assertEquals(activity.getString(R.string.audio_saved_in) + take.getPath(), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.play_recorded_audio).performClick();
        assertImage(activity, R.id.play_recorded_audio, R.drawable.play_pressed);

        activity.findViewById(R.id.denoise_audio_img_btn_recorder).performClick();
        // The denoise button ends the screen with RESULT_OK and the take's path as inputAudioPath.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(take.getPath(), shadowOf(activity).getResultIntent().getStringExtra("inputAudioPath"));
    }

    @Test
    public void aTakeShorterThanASecondIsDeleted() throws Exception {
        AudioRecorderActivity activity = Robolectric.buildActivity(AudioRecorderActivity.class).setup().get();
        activity.findViewById(R.id.record_button_recorder).performClick();
        File take = new File(shadowOf(activity.mediaRecorder).getOutputPath());
        // 600 ms is under the one-second minimum, so the stop click refuses the take.
        record(take, TestMedia.noisyAudio("m4a"), 600);
        activity.findViewById(R.id.record_button_recorder).performClick();
        idle(100);
        assertEquals("Audio must be at least 1 seconds long!", dialogMessage());
        // The refused take is deleted, not just left out of the result.
        assertFalse(take.exists());
    }

    /** A numbered name that a take from before holds is not recorded over. */
    @Test
    public void aTakeFromBeforeKeepsItsNumberedName() throws Exception {
        // Recording.m4a and Recording__2.m4a already exist before the screen records.
        assertTrue(new File(AppPaths.recordingsDir, "Recording.m4a").createNewFile());
        assertTrue(new File(AppPaths.recordingsDir, "Recording__2.m4a").createNewFile());
        ActivityController<AudioRecorderActivity> controller = Robolectric.buildActivity(AudioRecorderActivity.class).setup();
        AudioRecorderActivity activity = controller.get();
        // The count goes into the preferences file named by the activity's toString(); commit()
        // writes it before the click reads it.
        activity.getSharedPreferences(activity.toString(), Context.MODE_PRIVATE).edit().putInt("recording_count", 2).commit();
        activity.findViewById(R.id.record_button_recorder).performClick();
        // With those files and a count of 2, the take goes to Recording_1.m4a, so neither existing
        // file is recorded over.
        assertEquals(new File(AppPaths.recordingsDir, "Recording_1.m4a").getPath(),
                shadowOf(activity.mediaRecorder).getOutputPath());
        controller.destroy();
    }

    @Test
    public void recordAudioRefusesABadNameThenRecordsSavesAndReturnsTheNamedTake() throws Exception {
        // Installed before the activity is built, so recording reads a 440 Hz tone.
        ToneMicrophone.install(440);
        RecordAudioActivity activity = Robolectric.buildActivity(RecordAudioActivity.class).setup().get();
        assertEquals(".m4a", ((TextView) activity.findViewById(R.id.tv_format)).getText().toString());
        EditText name = activity.findViewById(R.id.et_filename);
        // The colon is refused before recording starts, with a dialog listing the disallowed
        // characters.
        name.setText("a:b");
        activity.findViewById(R.id.ib_record).performClick();
        idle(100);
        assertEquals("A file name cannot contain / \\ ? * \" or :", dialogMessage());

        name.setText("memo");
        activity.findViewById(R.id.ib_record).performClick();
        // The pause image shows that recording is running.
        assertImage(activity, R.id.ib_record, R.drawable.img_pause);
        // About 1.2 s of wall time is recorded; the saved file must last 1200 ms within 300 ms.
        Thread.sleep(1200);
        activity.findViewById(R.id.ib_save).performClick();
        idle(100);
        assertEquals("File saved successfully.", ShadowToast.getTextOfLatestToast());
        File take = new File(AppPaths.recordingsDirectory, "memo.m4a");
        assertTrue(TestMedia.info(take), TestMedia.info(take).contains("Audio: aac"));
        assertEquals(1200, TestMedia.durationMs(take), 300);

        activity.findViewById(R.id.ib_play).performClick();
        assertImage(activity, R.id.ib_play, R.drawable.play_pressed);
        // The shadow retriever returns only durations it was given, so the take's real length is
        // registered for its file URI before denoise.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, Uri.fromFile(take)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(TestMedia.durationMs(take)));
        activity.findViewById(R.id.ib_denoise).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(take.getPath(), shadowOf(activity).getResultIntent().getStringExtra("inputAudioPath"));
    }

    /** What the device's encoder would have written, and how long the platform says it lasts. */
    private void record(File take, File encoded, long ms) throws Exception {
        // Replaces whatever the recorder left at the path.
        Files.copy(encoded.toPath(), take.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The duration is keyed by the file's URI data source, so it applies to this path only.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, Uri.fromFile(take)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
    }

    private static String dialogMessage() {
        // Reads the message of the latest dialog; this throws if no dialog has been shown.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
    }

    private static void assertImage(Activity activity, int id, int drawable) {
        ImageView view = activity.findViewById(id);
        // Compares the resource ID the view's drawable was created from.
        assertEquals(drawable, shadowOf(view.getDrawable()).getCreatedFromResId());
    }

    private static void idle(long ms) {
        // Advances the main looper clock by ms and runs what is due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}

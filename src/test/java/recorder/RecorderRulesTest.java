/*
 * Checks the recorder against a ToneMicrophone that plays a 440 Hz tone, installed before each
 * test and removed after. It covers file name messages, the settings screen that reads and writes
 * the RecorderPrefs values RecorderConfig uses, and real recordings checked with ffmpeg through
 * TestMedia for codec, rate, channels, duration and tone level. A RecorderConfig reflects the
 * preferences stored when it is built, so each one is created after the prefs it should pick up.
 */
package recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.Spinner;

import com.android.microphone.ToneMicrophone;
import com.draranor.noice_reducer.R;
import com.draranor.noice_reducer.activities.RecorderSettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import app.audio.AudioRecorder;
import app.audio.RecorderConfig;
import app.storage.RecordingFiles;
import testutil.TestMedia;

/** The recorder's rules: file names, the settings screen, and what the recorder writes. */
@RunWith(RobolectricTestRunner.class)
public class RecorderRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void microphone() {
        // 440 Hz matches the band that TestMedia.toneDb measures, so a level above -30 dB shows
        // the tone was captured.
        ToneMicrophone.install(440);
    }

    @After
    public void noMicrophone() {
        ToneMicrophone.uninstall();
    }

    @Test
    public void namesAreCheckedWithTheAppsMessages() {
        // Spaces, underscores, parentheses and dots are allowed; a valid name returns the key
        // "file_name_valid" rather than a message.
        assertEquals("file_name_valid", RecordingFiles.validateFileName("Recording_1 (take 2).old"));
        assertEquals("Please enter a file name", RecordingFiles.validateFileName(""));
        // A name of only whitespace gets the same message as an empty one.
        assertEquals("Please enter a file name", RecordingFiles.validateFileName("   "));
        // One case per forbidden character; passing bad as the message names the input that
        // failed.
        for (String bad : new String[]{"a/b", "a\\b", "why?", "a*", "say \"hi\"", "c:d"}) {
            assertEquals(bad, "A file name cannot contain / \\ ? * \" or :", RecordingFiles.validateFileName(bad));
        }
    }

    @Test
    public void theSettingsScreenShowsAndKeepsTheChoicesTheRecorderReads() {
        RecorderConfig defaults = new RecorderConfig(context);
        // With nothing stored, the config falls back to m4a, 44100 Hz and one channel.
        assertEquals("m4a", defaults.getExtension());
        assertEquals(44100, defaults.getSampleRate());
        assertEquals(1, defaults.getChannelCount());

        RecorderPrefs.setFileFormat(context, "wav");
        // 12 is the stored channel value the screen shows as "Stereo", and 16, used later, reads
        // back as one channel.
        RecorderPrefs.putInt(context, "audio_channel", 12);
        RecorderPrefs.putInt(context, "audio_frequency", 32000);
        ActivityController<RecorderSettingsActivity> screen = Robolectric.buildActivity(RecorderSettingsActivity.class).setup();
        assertEquals("wav", spinner(screen, R.id.spFileFormat).getSelectedItem());
        assertEquals("Stereo", spinner(screen, R.id.spChannel).getSelectedItem());
        assertEquals("32000", spinner(screen, R.id.spFrameRate).getSelectedItem());

        spinner(screen, R.id.spFileFormat).setSelection(0);
        spinner(screen, R.id.spChannel).setSelection(0);
        // Index 0 of each spinner gives m4a and mono, and index 3 of the rate spinner gives 16000,
        // as the checks below confirm.
        spinner(screen, R.id.spFrameRate).setSelection(3);
        // Runs the selection listeners that were posted before the screen is torn down.
        shadowOf(Looper.getMainLooper()).idle();
        // The choices must already be stored by the time the screen is destroyed, because the new
        // config below reads them from the preferences.
        screen.pause().stop().destroy();

        RecorderConfig chosen = new RecorderConfig(context);
        assertEquals("m4a", chosen.getExtension());
        assertEquals(16000, chosen.getSampleRate());
        assertEquals(1, chosen.getChannelCount());
    }

    @Test
    public void pausedTimeIsLeftOutAndTheFormatFollowsTheConfig() throws Exception {
        RecorderPrefs.setFileFormat(context, "wav");
        RecorderPrefs.putInt(context, "audio_channel", 12);
        RecorderPrefs.putInt(context, "audio_frequency", 16000);
        File wav = record(new RecorderConfig(context), "take.wav");
        String info = TestMedia.info(wav);
        // A wav setting gives 16-bit PCM, and the stored 16000 and 12 give 16000 Hz stereo.
        assertTrue(info, info.contains("Audio: pcm_s16le") && info.contains("16000 Hz, stereo"));
        // Two 600 ms stretches of recording make 1200 ms, so the 600 ms pause is not in the file;
        // the 200 ms tolerance covers inexact sleeps.
        assertEquals(1200, TestMedia.durationMs(wav), 200);
        assertTrue(TestMedia.toneDb(wav) > -30);

        RecorderPrefs.setFileFormat(context, "m4a");
        RecorderPrefs.putInt(context, "audio_channel", 16);
        RecorderPrefs.putInt(context, "audio_frequency", 44100);
        File m4a = record(new RecorderConfig(context), "take.m4a");
        info = TestMedia.info(m4a);
        assertTrue(info, info.contains("Audio: aac") && info.contains("44100 Hz, mono"));
        assertEquals(1200, TestMedia.durationMs(m4a), 200);
        assertTrue(TestMedia.toneDb(m4a) > -30);
        // the raw capture is gone once encoded
        String[] scratch = RecorderConfig.scratchDirectory(context).list();
        // The directory may not exist at all, in which case list() returns null.
        assertTrue(scratch == null || scratch.length == 0);
    }

    /** 0.6 s recorded, 0.6 s paused, 0.6 s more. */
    private File record(RecorderConfig config, String name) throws Exception {
        // The nanoTime prefix gives each recording a new name in the shared TestMedia folder, and
        // newFile removes any leftover at that path.
        File out = TestMedia.newFile(System.nanoTime() + name);
        AudioRecorder recorder = new AudioRecorder(config);
        // Calling stop on a recorder that never started must not fail or leave it active, since
        // start is expected to work right after.
        recorder.stop();
        recorder.setOutputPath(out.getPath());
        recorder.start();
        assertTrue(recorder.isActive());
        Thread.sleep(600);
        recorder.pause();
        assertTrue(recorder.isPaused());
        Thread.sleep(600);
        recorder.resume();
        Thread.sleep(600);
        recorder.stop();
        assertFalse(recorder.isActive());
        return out;
    }

    private static Spinner spinner(ActivityController<RecorderSettingsActivity> screen, int id) {
        // Looks the spinner up by id in the screen's current activity.
        return screen.get().findViewById(id);
    }
}

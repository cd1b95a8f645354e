/*
 * Exercises the denoise pipeline and its converter end to end under Robolectric, on real media
 * files that TestMedia makes and measures. AudioProcessor does its work off the test thread and
 * reports through an ActionListener and a Handler on the main looper, so every wait must keep
 * idling the shadow main looper or the callbacks never arrive. Outcomes are judged on the files
 * produced: format, duration, noise level and tone level. The failure tests set the processor's
 * interrupted flag at the end.
 */
package app.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.arthenica.ffmpegkit.usecase.ExecuteBinaryResponseHandler;
import com.draranor.noice_reducer._enum.FFmpegStatus;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.jalleria.AppFileStorage;
import testutil.TestMedia;

/** The denoise pipeline: ffmpeg to PCM, the rnnoise library, ffmpeg back to WAV. */
@RunWith(RobolectricTestRunner.class)
public class AudioProcessorTest {

    /**
     * Records each callback in its own list; copy-on-write lists let a callback add an entry while
     * a waiting loop reads the same list, with no locking.
     */
    static class View implements ActionListener {
        final List<String> statuses = new CopyOnWriteArrayList<>();
        final List<String> messages = new CopyOnWriteArrayList<>();
        final List<String> results = new CopyOnWriteArrayList<>();

        @Override public void onStatus(String status) { statuses.add(status); }
        @Override public void onMessage(String message) { messages.add(message); }
        /**
         * The argument is the finish text; on success the tests expect "Processing Finished!" here
         * even though the parameter is named error.
         */
        @Override public void onFinishMessage(String error) { results.add(error); }
    }

    /**
     * Returns quietly when the time runs out, so the caller's own assertions report the failure.
     * Each round advances the main looper's clock by 100 ms and runs whatever falls due.
     */
    private static void waitFor(List<String> list, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (list.isEmpty() && System.currentTimeMillis() < end) {
            // runs what the main looper has due, delayed posts included
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Real sleep gives the worker threads time to progress between rounds of idling.
            Thread.sleep(50);
        }
    }

    @Test
    public void denoiseTurnsANoisyWavIntoAQuieterOne() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = new View();
        AudioProcessor processor = new AudioProcessor(activity, new Handler(Looper.getMainLooper()), view);
        // The processor's progress is computed against this total, the length of the test media in
        // milliseconds.
        processor.setTotalDurationMs(TestMedia.SECONDS * 1000);
        File noisy = TestMedia.noisyWav();

        processor.denoise(noisy.getPath(), noisy.getName());
        // 60 s of real time is the upper bound; a timeout shows up as the result assertion below
        // failing.
        waitFor(view.results, 60000);

        // Exactly one finish callback, and no message callbacks, means the run neither failed nor
        // reported twice.
        assertEquals(List.of("Processing Finished!"), view.results);
        assertTrue(view.messages.toString(), view.messages.isEmpty());
        // The path of the denoised WAV is read back from preferences under this key.
        String wav = JalleRiaHelper.getStringPref("rnnoise_noiseless_wav_path", activity);
        assertNotNull(wav);
        File denoised = new File(wav);
        String info = TestMedia.info(denoised);
        // The output must be 16-bit little-endian PCM, 48000 Hz, mono.
        assertTrue(info, info.contains("Audio: pcm_s16le") && info.contains("48000 Hz, mono"));
        // The denoised file may differ from the input's length by at most 50 ms.
        assertEquals(TestMedia.SECONDS * 1000, TestMedia.durationMs(denoised), 50);
        double before = TestMedia.noiseDb(noisy);
        double after = TestMedia.noiseDb(denoised);
        // Noise must fall by more than 15 dB: a reading of -30 dB before must end below -45 dB
        // after.
        assertTrue(before + " dB -> " + after + " dB", after < before - 15);
        // The tone's level must stay within 2 dB of the clean file's, so the signal under the
        // noise is kept.
        assertEquals(TestMedia.toneDb(TestMedia.cleanWav()), TestMedia.toneDb(denoised), 2.0);
    }

    @Test
    public void saveAudioConvertsTheDenoisedWavToTheChosenFormat() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = new View();
        AudioProcessor processor = new AudioProcessor(activity, new Handler(Looper.getMainLooper()), view);
        processor.setTotalDurationMs(TestMedia.SECONDS * 1000);
        File out = TestMedia.newFile("saved.mp3");

        // No listener result is checked here; completion is observed through isFinished instead.
        processor.saveAudio(TestMedia.noisyWav().getPath(), out.getPath(), "mp3");
        long end = System.currentTimeMillis() + 60000;
        while (!processor.isFinished() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }

        assertTrue(processor.isFinished());
        assertTrue(TestMedia.info(out).contains("Audio: mp3"));
        // The converted file is allowed 100 ms of difference, twice the WAV check above.
        assertEquals(TestMedia.SECONDS * 1000, TestMedia.durationMs(out), 100);
    }

    /** A save whose conversion fails tells so and is not taken as finished. */
    @Test
    public void aFailedSaveIsNotFinished() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = new View();
        AudioProcessor processor = new AudioProcessor(activity, new Handler(Looper.getMainLooper()), view);
        processor.setTotalDurationMs(TestMedia.SECONDS * 1000);

        // The output goes into a folder that does not exist, so the conversion cannot write its
        // file.
        processor.saveAudio(TestMedia.noisyWav().getPath(), "/no/such/folder/saved.mp3", "mp3");
        waitFor(view.messages, 60000);
        assertFalse(view.messages.isEmpty());
        // Twenty rounds advance about 2 s of looper time and sleep 1 s of real time; isFinished
        // must stay false throughout.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            assertFalse(processor.isFinished());
        }
        // Sets the processor's interrupted flag, the same flag the tab's cancel button raises.
        processor.setInterrupted(true);
    }

    /** A denoise whose noise removal fails tells so instead of waiting on it for ever. */
    @Test
    public void aFailedNoiseRemovalIsReported() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = new View();
        AudioProcessor processor = new AudioProcessor(activity, new Handler(Looper.getMainLooper()), view);
        processor.setTotalDurationMs(TestMedia.SECONDS * 1000);
        // a folder stands where the noise remover writes its output
        File blocked = new File(new AppFileStorage().rnnoiseOutputPath(activity, "rnnoise_output.pcm"));
        // mkdirs returns true only if it made the folder, so this also shows nothing stood at that
        // path before.
        assertTrue(blocked.mkdirs());
        try {
            processor.denoise(TestMedia.noisyWav().getPath(), "noisy.wav");
            waitFor(view.messages, 60000);
            assertFalse(view.messages.isEmpty());
            // A failure must produce a message and no finish result.
            assertTrue(view.results.isEmpty());
        } finally {
            // The finally block sets the interrupted flag and removes the folder even when an
            // assertion fails. delete only succeeds on an empty folder.
            processor.setInterrupted(true);
            blocked.delete();
        }
    }

    @Test
    public void converterTellsSuccessFromFailure() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The converter is driven directly, without AudioProcessor around it.
        FFmpegConverter converter = new FFmpegConverter(activity, activity);
        String[] failures = {null};
        // A one-element array holds the failure text, because the anonymous handler cannot assign
        // a local variable.
        converter.setResponseHandler(new ExecuteBinaryResponseHandler() {
            @Override public void onFailure(String message) { failures[0] = message; }
        });
        File pcm = TestMedia.newFile("converter.pcm");

        String[] command = converter.buildConvertCommand("wav", "pcm", TestMedia.noisyWav().getPath(), pcm.getPath());
        // executeCommand blocks until ffmpeg ends and returns the status value, so isRunning is
        // false right after it.
        assertEquals(FFmpegStatus.CONVERSION_OK.getValue(), converter.executeCommand(command));
        assertFalse(converter.isRunning());
        // Raw mono 16-bit PCM has no header, so its size is seconds × sample rate × 2 bytes; a 3 s
        // file at 48000 Hz gives 288000 bytes.
        assertEquals(TestMedia.SECONDS * TestMedia.SAMPLE_RATE * 2, pcm.length());

        // Headerless PCM input must have its sample format, rate and channel count given before
        // -i.
        assertArrayEquals(new String[]{"-y", "-hide_banner", "-f", "s16le", "-ar", "48000", "-ac", "1", "-i", "in.pcm",
                "-vn", "-acodec", "pcm_s16le", "out.wav"}, converter.buildConvertCommand("pcm", "wav", "in.pcm", "out.wav"));
        // An output extension the converter does not know yields an empty command.
        assertEquals(0, converter.buildConvertCommand("wav", "xyz", "in.wav", "out.xyz").length);

        // A missing input gives the not-OK status and passes ffmpeg's own error text to the
        // handler's onFailure.
        assertEquals(FFmpegStatus.CONVERSION_NOT_OK.getValue(),
                converter.executeCommand(converter.buildConvertCommand("wav", "mp3", "/no/such.wav", TestMedia.newFile("x.mp3").getPath())));
        assertTrue(failures[0], failures[0].contains("No such file or directory"));
    }
}

/*
 * Runs each ffmpeg-backed media task end to end on generated test media and checks both the
 * argument array it builds and what ffmpeg then reports about the output file. Every task is given
 * the test's Handler, whose latch opens on onFinish, so run and the direct await calls block until
 * ffmpeg ends. TestMedia.info and durationMs then inspect the result. A Handler's latch opens only
 * once, so any test that runs a second job first installs a fresh Handler and passes it to the new
 * task or, for the cutter, through setHandler.
 */
package app.media.ffmpeg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;

import com.arthenica.ffmpegkit.usecase.ExecuteBinaryResponseHandler;
import com.draranor.audio_video_manager.processorFactory.EncodingType;
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.processing.MediaJob;
import testutil.TestMedia;

/** Each ffmpeg task builds its command from a MediaJob, and ffmpeg makes what the command says. */
@RunWith(RobolectricTestRunner.class)
public class MediaTasksTest {
    /**
     * A fresh Robolectric activity for each test, passed to every task as its context.
     */
    private Activity activity;
    /**
     * Reassigned mid-test because its latch cannot be reopened; run always waits on whichever
     * handler the field holds at that moment.
     */
    private Handler handler;

    static class Handler extends ExecuteBinaryResponseHandler {
        /**
         * onFinish counts it down whether the job succeeded or failed, so waiting on it covers
         * both outcomes.
         */
        final CountDownLatch finished = new CountDownLatch(1);
        /**
         * Written by the callbacks and read by the test thread after the latch opens; volatile
         * keeps those writes visible across threads.
         */
        volatile String success;
        volatile String failure;

        @Override public void onSuccess(String message) { success = message; }
        @Override public void onFailure(String message) { failure = message; }
        @Override public void onFinish() { finished.countDown(); }

        void await() throws InterruptedException {
            // Fails the test with a message instead of hanging when ffmpeg has not finished within
            // 60 seconds.
            assertTrue("ffmpeg did not end", finished.await(60, TimeUnit.SECONDS));
        }
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        handler = new Handler();
    }

    /**
     * Starts the task and waits for it. If a failure message came, it becomes the assertion text.
     * Otherwise it returns ffmpeg's description of the file at the job's output path.
     */
    private String run(MediaTask task, MediaJob job) throws InterruptedException {
        task.process(job);
        handler.await();
        assertNull(handler.failure, handler.failure);
        return TestMedia.info(new File(job.getFilePath()));
    }

    @Test
    public void audioConverterEncodesAtTheChosenConstantBitRate() throws Exception {
        File out = TestMedia.newFile("converted.mp3");
        MediaJob job = new MediaJob(TestMedia.noisyWav().getPath(), out.getPath(), "96", null,
                EncodingType.CBR, ProcessorsFactory.ProcessorType.AUDIO_CONVERTER, 3000);
        // The job's "96" appears in the command as "96k", next to the encoder name, checked before
        // anything runs.
        assertTrue(Arrays.asList(new AudioConverter(activity, handler).buildCommand(job)).containsAll(
                Arrays.asList("libmp3lame", "-b:a", "96k")));

        String info = run(new AudioConverter(activity, handler), job);
        // The info text is the assertion message, so a mismatch shows what ffmpeg actually
        // reported.
        assertTrue(info, info.contains("Audio: mp3, 48000 Hz, mono"));
        assertTrue(info, info.contains("96 kb/s"));
    }

    @Test
    public void audioConverterVbrPassesTheQuality() throws Exception {
        File out = TestMedia.newFile("converted.ogg");
        MediaJob job = new MediaJob(TestMedia.noisyWav().getPath(), out.getPath(), null, "3",
                EncodingType.VBR, ProcessorsFactory.ProcessorType.AUDIO_CONVERTER, 3000);
        String[] command = new AudioConverter(activity, handler).buildCommand(job);
        // The quality is the element right after "-q:a"; for VBR the bit rate argument is null and
        // the quality "3" is passed instead, with the output path as the last argument.
        assertEquals("3", command[Arrays.asList(command).indexOf("-q:a") + 1]);
        assertEquals(out.getPath(), command[command.length - 1]);

        assertTrue(run(new AudioConverter(activity, handler), job).contains("Audio: vorbis"));
    }

    @Test
    public void audioExtractorCopiesTheVideosSound() throws Exception {
        File out = TestMedia.newFile("extracted.m4a");
        String info = run(new AudioExtractor(activity, handler), new MediaJob(TestMedia.video().getPath(), out.getPath()));
        assertTrue(info, info.contains("Audio: aac"));
        assertFalse(info, info.contains("Video:"));
        // The extracted track must last as long as the test video, within 100 ms.
        assertEquals(TestMedia.SECONDS * 1000, TestMedia.durationMs(out), 100);

        // a video picked through the media store comes as a content Uri
        Uri picked = Uri.parse("content://media/external/video/media/7");
        // Robolectric's content resolver now opens that content Uri as the test video's bytes, so
        // this second job reads its input through a Uri string rather than a file path.
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new FileInputStream(TestMedia.video()));
        // The first job's latch is already open; reusing it would let the next wait return at
        // once.
        handler = new Handler();
        File fromUri = TestMedia.newFile("extracted_uri.m4a");
        assertTrue(run(new AudioExtractor(activity, handler), new MediaJob(picked.toString(), fromUri.getPath())).contains("Audio: aac"));
    }

    @Test
    public void audioSegmenterKeepsTheSpanFromStartToEnd() throws Exception {
        File out = TestMedia.newFile("segment.wav");
        run(new AudioSegmenter(activity, handler),
                new MediaJob(TestMedia.noisyWav().getPath(), out.getPath(), "00:00:00.500", "00:00:02.000"));
        // Keeping 0.5 s to 2.0 s leaves 1500 ms, with 50 ms tolerance.
        assertEquals(1500, TestMedia.durationMs(out), 50);
    }

    @Test
    public void audioSplicerRemovesTheSpanBetweenStartAndEnd() throws Exception {
        File out = TestMedia.newFile("spliced.wav");
        String info = run(new AudioSplicer(activity, handler),
                new MediaJob(TestMedia.noisyWav().getPath(), out.getPath(), "1", "2.5"));
        // The removed span runs from 1 to 2.5 seconds, 1.5 s long; the times here are plain
        // seconds, not the hh:mm:ss.mmm form the segmenter got.
        assertEquals(1500, TestMedia.durationMs(out), 50);
        assertTrue(info, info.contains("48000 Hz"));
    }

    @Test
    public void videoConverterChangesTheContainerAndCompressScalesDown() throws Exception {
        File mkv = TestMedia.newFile("converted.mkv");
        MediaJob convert = new MediaJob(TestMedia.video().getPath(), mkv.getPath(), null, null, null, EncodingType.CONVERT);
        String info = run(new VideoConverter(activity, handler), convert);
        // ffmpeg names a Matroska input "matroska" in its info, which is how the container change
        // is checked while the codecs stay h264 and aac.
        assertTrue(info, info.contains("Input #0, matroska"));
        assertTrue(info, info.contains("Video: h264") && info.contains("Audio: aac"));

        handler = new Handler();
        File small = TestMedia.newFile("compressed.mp4");
        // The "120" given to the compress job shows up as the output height in the 160x120 frame
        // size asserted below.
        MediaJob compress = new MediaJob(TestMedia.video().getPath(), small.getPath(), null, null, "120", EncodingType.COMPRESS);
        info = run(new VideoConverter(activity, handler), compress);
        assertTrue(info, info.contains("160x120"));
    }

    @Test
    public void videoCutterReencodesOrCopiesTheSpan() throws Exception {
        VideoCutCommandBuilder cutter = new VideoCutCommandBuilder(activity, handler);
        File reencoded = TestMedia.newFile("cut.mp4");
        MediaJob job = new MediaJob(TestMedia.video().getPath(), reencoded.getPath(), "00:00:01.000", "00:00:01.500");
        job.setDisplayName("turbo");
        // The command is built separately from running it, so argument order can be checked; -ss
        // before -i makes ffmpeg seek the input before decoding.
        String[] command = cutter.buildCutCommand(job);
        // fast mode seeks the input: -ss comes before -i
        assertTrue(Arrays.asList(command).indexOf("-ss") < Arrays.asList(command).indexOf("-i"));
        cutter.executeCommand(command);
        handler.await();
        // The output lasts 1500 ms, the length of the second time value, not the 500 ms between
        // the two times, within 100 ms.
        assertEquals(1500, TestMedia.durationMs(reencoded), 100);
        assertTrue(TestMedia.info(reencoded).contains("Video: h264"));

        handler = new Handler();
        cutter.setHandler(handler);
        File copied = TestMedia.newFile("copied.mp4");
        job = new MediaJob(TestMedia.video().getPath(), copied.getPath(), "00:00:00.000", "00:00:02.000");
        // With the job selected, the command copies both streams instead of re-encoding, which the
        // joined string checks.
        job.setSelected(true);
        command = cutter.buildCutCommand(job);
        assertTrue(String.join(" ", command), String.join(" ", command).contains("-c:v copy -c:a copy"));
        cutter.executeCommand(command);
        handler.await();
        // 0 s to 2 s gives 2000 ms; this copied cut gets a wider tolerance than the re-encoded
        // one.
        assertEquals(2000, TestMedia.durationMs(copied), 150);
    }

    @Test
    public void probeReadsDurationCodecAndBitRateFromFfmpegsText() throws Exception {
        // A one-element array lets the anonymous Handler store the message, which a local variable
        // could not receive.
        final String[] forwarded = {null};
        // Only onFailure is overridden, to keep the text; onFinish still opens the latch. The
        // probe's output containing "Duration:" arrives through this callback.
        Handler caller = new Handler() {
            @Override public void onFailure(String message) { forwarded[0] = message; }
        };
        MediaProbe probe = new MediaProbe(activity, caller);
        // The probed file is first made by TestMedia.make as a 96k MP3 of the noisy WAV, so the
        // expected codec and bit rate are known.
        probe.process(new MediaJob(TestMedia.make("probe.mp3", "-i", TestMedia.noisyWav().getPath(), "-b:a", "96k").getPath(), 0L));
        caller.await();

        assertTrue(forwarded[0], forwarded[0].contains("Duration:"));
        // getDuration is in milliseconds and must be within 60 ms of the test length.
        assertEquals(TestMedia.SECONDS * 1000, probe.getDuration(), 60);
        assertEquals("mp3", probe.getAudioCodec());
        assertEquals(96, probe.getBitRate());
        // findAudioCodec is static and takes the word after "Audio: " together with its trailing
        // comma, as the expected "aac," shows.
        assertEquals("aac,", MediaProbe.findAudioCodec("  Stream #0:1(und): Audio: aac, 48000 Hz"));
    }
}

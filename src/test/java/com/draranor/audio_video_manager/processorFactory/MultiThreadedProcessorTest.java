/*
 * Drives the processor built by ProcessorsFactory for MULTI_THREADED_PROCESSOR through three
 * audio-conversion jobs and checks what it reports back. Host is both the Activity given to the
 * factory and the listener that records every callback. Each test calls process with a MediaJob,
 * then waitUntil pumps the main looper until Host shows an outcome. The job ends either in
 * onPrepareFinish, which sets prepared, or in onFinished, which records its message. The cases
 * cover a good conversion with a rising percent, a conversion that fails after the probe, and a
 * cancel that arrives while the probe still runs.
 */
package com.draranor.audio_video_manager.processorFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.media.ffmpeg.MediaTask;
import app.processing.MediaJob;
import testutil.TestMedia;

/** The converter's job: probe, convert, finish, with the progress percent rising to 100. */
@RunWith(RobolectricTestRunner.class)
public class MultiThreadedProcessorTest {

    /**
     * The lists are copy-on-write and prepared is volatile, so values set on a worker thread are
     * seen by the polling test thread. Only three callbacks store anything; the rest are no-ops.
     */
    public static class Host extends Activity implements MultiThreadedProcessor.ProcessingListener {
        final List<Integer> percents = new CopyOnWriteArrayList<>();
        final List<String> finished = new CopyOnWriteArrayList<>();
        volatile boolean prepared;

        @Override public void onStarted() { }
        /**
         * Only the output text is kept; the timeout flag is ignored. The failure tests look for
         * the output path inside this text.
         */
        @Override public void onFinished(boolean timeout, String output) { finished.add(output); }
        @Override public void onProgressPercent(int percentage) { percents.add(percentage); }
        @Override public void onStatusChanged(ProcessingStatus status) { }
        /**
         * This flag is the success signal: the good case asserts it is set, and both failure cases
         * assert it is not.
         */
        @Override public void onPrepareFinish() { prepared = true; }
        @Override public void onFinalStage() { }
        @Override public void onCompleting() { }
    }

    /**
     * Polls for up to 60 s and returns quietly when time runs out, so the asserts that follow
     * decide pass or fail. Each pass runs what has been posted to the main looper, which is how
     * callbacks posted there reach Host, and then sleeps 50 ms.
     */
    private static void waitUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void convertsTheAudioAndReportsRisingPercent() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        File out = TestMedia.newFile("mtp.m4a");
        // The second factory argument is null here.
        MediaTask task = new ProcessorsFactory(host, null).createProcessor(ProcessorsFactory.ProcessorType.MULTI_THREADED_PROCESSOR);

        task.process(new MediaJob(TestMedia.noisyWav().getPath(), out.getPath(), null, null,
                EncodingType.SIMPLE, ProcessorsFactory.ProcessorType.AUDIO_CONVERTER, 0));
        // Stops on either outcome, so a failed job ends the wait at once instead of after the full
        // minute.
        waitUntil(() -> host.prepared || !host.finished.isEmpty());

        // The message prints the finished outputs, which shows the error text if the job finished
        // instead of preparing.
        assertTrue(host.finished.toString(), host.prepared);
        assertTrue(TestMedia.info(out).contains("Audio: aac"));
        // The output must match the source length within 100 ms either way.
        assertEquals(TestMedia.SECONDS * 1000, TestMedia.durationMs(out), 100);
        assertFalse(host.percents.isEmpty());
        // Compares each percent with the one before it; a single step down fails, and the whole
        // list is printed.
        for (int i = 1; i < host.percents.size(); i++) {
            assertTrue(host.percents.toString(), host.percents.get(i) >= host.percents.get(i - 1));
        }
        // The final report must be exactly 100.
        assertEquals(100, (int) host.percents.get(host.percents.size() - 1));
    }

    @Test
    public void aFailedConversionFinishesWithFfmpegsMessage() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        MediaTask task = new ProcessorsFactory(host, null).createProcessor(ProcessorsFactory.ProcessorType.MULTI_THREADED_PROCESSOR);

        // an output folder that does not exist: the probe works, the conversion fails
        task.process(new MediaJob(TestMedia.noisyWav().getPath(), "/no/such/folder/out.mp3", null, null,
                EncodingType.SIMPLE, ProcessorsFactory.ProcessorType.AUDIO_CONVERTER, 0));
        waitUntil(() -> !host.finished.isEmpty());

        // Exactly one finish is expected; a second onFinished call would fail here.
        assertEquals(1, host.finished.size());
        assertTrue(host.finished.get(0), host.finished.get(0).contains("/no/such/folder/out.mp3"));
        assertFalse(host.prepared);
    }

    @Test
    public void aCancelWhileProbingFinishesTheJob() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        MediaTask task = new ProcessorsFactory(host, null).createProcessor(ProcessorsFactory.ProcessorType.MULTI_THREADED_PROCESSOR);
        // a named pipe: the probe waits for its writer, so the cancel comes while it runs
        File pipe = TestMedia.newFile("pipe.wav");
        // mkfifo must exit with 0, so the host running the tests needs that command.
        assertEquals(0, new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor());

        task.process(new MediaJob(pipe.getPath(), TestMedia.newFile("never.mp3").getPath(), null, null,
                EncodingType.SIMPLE, ProcessorsFactory.ProcessorType.AUDIO_CONVERTER, 0));
        // Gives the job a second to start the probe, which blocks on opening the pipe until a
        // writer appears.
        Thread.sleep(1000);
        task.cancel();
        new FileOutputStream(pipe).close();   // the probe ends, and no conversion follows it
        waitUntil(() -> !host.finished.isEmpty());

        // The cancelled job still finishes exactly once, and onPrepareFinish never runs.
        assertEquals(1, host.finished.size());
        assertFalse(host.prepared);
    }
}

/*
 * Tests FfmpegTask, the bridge between an ffmpeg run's response handler and the tab's listeners.
 * Each listener call is recorded with a prefix when it did not arrive on the main looper, so any
 * equality check fails if a callback arrives from the worker. One test feeds a real ffmpeg run;
 * the other calls onProgress by hand, then runs a failing command.
 */
package app.denoise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.arthenica.ffmpegkit.usecase.FFmpegKitUseCase;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.audio.ActionListener;
import testutil.TestMedia;

/**
 * The video denoise's relay of an ffmpeg run: percent of the input's duration, then the outcome,
 * both on the main thread (the listener touches views) while the run's callbacks come on its worker.
 */
@RunWith(RobolectricTestRunner.class)
public class FfmpegTaskTest {
    /**
     * Shared between the test thread and any thread a callback arrives on, hence copy-on-write
     * lists.
     */
    final List<String> statuses = new CopyOnWriteArrayList<>();
    final List<String> outcomes = new CopyOnWriteArrayList<>();
    /**
     * Put in front of a recorded entry whose callback ran off the main looper.
     */
    static final String OFF_MAIN = "off the main thread: ";

    /**
     * The label set here becomes the text in front of each percent, as in "Converting video..50%".
     */
    private FfmpegTask task(long durationMillis) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActionListener view = new ActionListener() {
            @Override public void onStatus(String status) { statuses.add(onMain() + status); }
            @Override public void onMessage(String message) { }
            @Override public void onFinishMessage(String error) { }
        };
        ProcessingListener listener = new ProcessingListener() {
            @Override public void onCompleted(boolean success) { outcomes.add(onMain() + "completed " + success); }
            @Override public void onFailed(String message) { outcomes.add(onMain() + message); }
        };
        // The main-looper Handler is how the task moves callbacks onto the main thread.
        FfmpegTask task = new FfmpegTask(new Handler(Looper.getMainLooper()), activity, view, listener, durationMillis);
        task.setTaskLabel("Converting video");
        return task;
    }

    private static String onMain() {
        // Empty on the main looper, so entries from correct calls compare equal to the bare text.
        return Looper.myLooper() == Looper.getMainLooper() ? "" : OFF_MAIN;
    }

    /**
     * Idles the main looper for up to 120 s of real time, until some outcome is recorded.
     */
    private void awaitOutcome() throws InterruptedException {
        long end = System.currentTimeMillis() + 120000;
        while (outcomes.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void reportsPercentOfTheDurationThenCompletion() throws Exception {
        File out = TestMedia.newFile("task.mkv");
        // A real stream copy of the test video, reported through the task's handler.
        FFmpegKitUseCase.getInstance().execute(new String[]{"-y", "-i", TestMedia.video().getPath(), "-c", "copy", out.getPath()},
                task(TestMedia.SECONDS * 1000).responseHandler);
        awaitOutcome();

        assertEquals(List.of("completed true"), outcomes);
        // The run's last status must be the full 100%.
        assertEquals("Converting video..100%", statuses.get(statuses.size() - 1));
    }

    @Test
    public void percentIsClampedAndFailureCarriesFfmpegsText() throws Exception {
        FfmpegTask task = task(TestMedia.SECONDS * 1000);
        // 1500 ms of a 3000 ms duration gives 50%; 9000 ms would give 300%, which is clamped to
        // 100%.
        task.responseHandler.onProgress("1500 ms, size 10 kB, bitrate 1.0 kbits/s, speed 1.00x");
        task.responseHandler.onProgress("9000 ms, size 10 kB, bitrate 1.0 kbits/s, speed 1.00x");
        // The progress calls only post; idling the looper delivers them to the listener.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Converting video..50%", "Converting video..100%"), statuses);

        // A missing input makes ffmpeg fail, and that failure must reach onFailed on the main
        // looper.
        FFmpegKitUseCase.getInstance().execute(new String[]{"-y", "-i", "/no/such.mp4", TestMedia.newFile("n.mp4").getPath()},
                task.responseHandler);
        awaitOutcome();
        // Checks both that the message arrived on the main looper and that it carries ffmpeg's own
        // error text.
        assertTrue(outcomes.toString(), !outcomes.get(0).startsWith(OFF_MAIN) && outcomes.get(0).contains("/no/such.mp4: No such file or directory"));
    }
}

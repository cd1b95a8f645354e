/*
 * Tests the size-based progress that RnnoiseProcessor publishes while the output PCM grows towards
 * the input's size. The percent is the base and span set through AudioProcessor.setStatus, scaled
 * by output size divided by input size. Publishing stops once the output is within 48000 bytes of
 * the input. The tracker publishes through a main-looper Handler, so the test resizes files with
 * RandomAccessFile and idles the looper until an expected value appears.
 */
package app.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import testutil.TestMedia;

/** The size-based progress of the rnnoise step and the test that ends it. */
@RunWith(RobolectricTestRunner.class)
public class RnnoiseProgressTest {

    @Test
    public void progressFollowsTheOutputSizeUntilItIsWithin48000BytesOfTheInput() throws Exception {
        File in = sized("progress-in.pcm", 1_000_000);
        File out = sized("progress-out.pcm", 500_000);
        // These flags are static and outlive a test, so they are cleared before monitoring starts.
        AudioProcessor.interrupted = false;
        AudioProcessor.finished = false;
        // A base of 15 and a span of 80: half the input size reads as 15 + 0.5 × 80 = 55.
        AudioProcessor.setStatus(15, 80, "Denoising..");
        List<String> published = Collections.synchronizedList(new ArrayList<>());
        RnnoiseProcessor tracker = new RnnoiseProcessor(new Handler(Looper.getMainLooper()));
        tracker.setListener(published::add);
        // Runs anything already posted, so only the tracker's own posts are looked at.
        shadowOf(Looper.getMainLooper()).idle();

        tracker.monitorProgress(in.getPath(), out.getPath());
        waitFor(published, "55%");                 // 15 + 0.5 x 80
        // 95 %, still 50000 bytes short: not done
        setLength(out, 950_000);
        // 950000 of 1000000 bytes is 95%, and 15 + 0.95 × 80 = 91.
        waitFor(published, "91%");
        // 96 %, 40000 bytes short: done, nothing more is published
        setLength(out, 960_000);
        // Gives the tracker real time to see the new size, then delivers whatever it posted.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        // A second wait adds nothing to the list, so the tracker has stopped publishing.
        int count = published.size();
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(count, published.size());
        // 960000 bytes would read as 15 + 0.96 × 80 = 91.8; its absence shows the tracker stopped
        // without publishing that value.
        assertFalse(published.contains("91.8%"));
    }

    private static File sized(String name, long length) throws Exception {
        File file = TestMedia.newFile(name);
        setLength(file, length);
        return file;
    }

    private static void setLength(File file, long length) throws Exception {
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.setLength(length);
        }
    }

    /**
     * Fails with the list so far once 10 s of real time pass without the value appearing.
     */
    private static void waitFor(List<String> published, String value) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!published.contains(value)) {
            assertTrue("no " + value + " in " + published, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}

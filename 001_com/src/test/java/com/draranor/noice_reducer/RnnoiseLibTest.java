package com.draranor.noice_reducer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testutil.TestMedia;

/** The native rnnoise library (stubs/native) behind RnnoiseLib, on raw 48 kHz mono PCM. */
@RunWith(RobolectricTestRunner.class)
public class RnnoiseLibTest {

    @Test
    public void removesTheNoiseAndKeepsTheTone() {
        File in = TestMedia.noisyPcm();
        File out = TestMedia.newFile("denoised.pcm");

        assertEquals(0, new RnnoiseLib().process(in.getPath(), out.getPath()));

        assertEquals(in.length(), out.length());
        double noiseBefore = TestMedia.noiseDb(in);
        double noiseAfter = TestMedia.noiseDb(out);
        assertTrue(noiseBefore + " -> " + noiseAfter, noiseAfter < noiseBefore - 15);
        assertEquals(TestMedia.toneDb(in), TestMedia.toneDb(out), 2.0);
    }

    @Test
    public void processInterruptStopsARunningProcess() throws Exception {
        File in = TestMedia.make("long-noise.pcm", "-f", "lavfi", "-i", "anoisesrc=duration=300:sample_rate=48000",
                "-f", "s16le", "-ac", "1", "-ar", "48000");
        File out = TestMedia.newFile("long-denoised.pcm");
        RnnoiseLib lib = new RnnoiseLib();
        int[] result = {Integer.MIN_VALUE};
        Thread worker = new Thread(() -> result[0] = lib.process(in.getPath(), out.getPath()));
        worker.start();
        long start = System.currentTimeMillis();
        while (out.length() == 0 && System.currentTimeMillis() - start < 10000) {
            Thread.sleep(20);
        }
        assertEquals(0, lib.processInterrupt());
        worker.join(10000);

        assertNotEquals(0, result[0]);
        assertTrue(out.length() < in.length());
    }
}

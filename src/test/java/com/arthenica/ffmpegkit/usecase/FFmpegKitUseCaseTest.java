/*
 * Runs real ffmpeg commands through FFmpegKitUseCase's singleton and records the handler callbacks
 * to check their order and messages. Recorder keeps events in thread-safe lists and volatile
 * fields, since callbacks may come from another thread, and releases a latch in onFinish. await
 * blocks up to 60 seconds on that latch, so a run that never reaches onFinish fails the test.
 * Cases cover a conversion with progress, a missing input, a probe with no output file and a
 * cancel mid-run.
 */
package com.arthenica.ffmpegkit.usecase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import testutil.TestMedia;

/** The app's ffmpeg wrapper over the FFmpegKit stand-in: events, failure text, cancel. */
public class FFmpegKitUseCaseTest {

    static class Recorder extends ExecuteBinaryResponseHandler {
        final List<String> events = new CopyOnWriteArrayList<>();
        final List<String> progress = new CopyOnWriteArrayList<>();
        volatile String success;
        volatile String failure;
        /**
         * A count of one means the first onFinish releases await.
         */
        final CountDownLatch finished = new CountDownLatch(1);

        @Override public void onStart() { events.add("start"); }
        @Override public void onProgress(String message) { progress.add(message); }
        @Override public void onSuccess(String message) { events.add("success"); success = message; }
        @Override public void onFailure(String message) { events.add("failure"); failure = message; }
        @Override public void onFinish() { events.add("finish"); finished.countDown(); }

        void await() throws InterruptedException {
            assertTrue("the run did not end", finished.await(60, TimeUnit.SECONDS));
        }
    }

    @Test
    public void runsTheCommandAndReportsProgressInMillisecondsThenSuccess() throws Exception {
        File out = TestMedia.newFile("usecase.mp3");
        Recorder handler = new Recorder();
        // The argument array carries only ffmpeg's options and paths, without a program name.
        FFmpegKitUseCase.getInstance().execute(new String[]{"-y", "-i", TestMedia.noisyWav().getPath(), out.getPath()}, handler);
        handler.await();

        assertEquals(List.of("start", "success", "finish"), handler.events);
        assertTrue(handler.success, handler.success.contains("Output #0, mp3"));
        assertFalse(handler.progress.isEmpty());
        String last = handler.progress.get(handler.progress.size() - 1);
        // Each progress message starts with the time done in milliseconds before a space; the last
        // must be within 200 ms of the input length, TestMedia.SECONDS times 1000.
        long millis = Long.parseLong(last.split(" ")[0]);
        assertTrue(last, Math.abs(millis - TestMedia.SECONDS * 1000) < 200);
        assertTrue(Math.abs(TestMedia.durationMs(out) - TestMedia.SECONDS * 1000) < 200);
    }

    @Test
    public void badInputReachesOnFailureWithFfmpegsMessage() throws Exception {
        Recorder handler = new Recorder();
        FFmpegKitUseCase.getInstance().execute(new String[]{"-y", "-i", "/no/such/input.wav", TestMedia.newFile("never.wav").getPath()}, handler);
        handler.await();

        assertEquals(List.of("start", "failure", "finish"), handler.events);
        // The failure message carries ffmpeg's own error text for the missing path.
        assertTrue(handler.failure, handler.failure.contains("/no/such/input.wav: No such file or directory"));
    }

    @Test
    public void probeWithoutOutputFailsWithTheStreamInfo() throws Exception {
        Recorder handler = new Recorder();
        FFmpegKitUseCase.getInstance().execute(new String[]{"-hide_banner", "-y", "-i", TestMedia.video().getPath()}, handler);
        handler.await();

        // With no output file ffmpeg prints the input's stream info before its error, and all of
        // it reaches onFailure.
        assertTrue(handler.failure, handler.failure.contains("Duration: 00:00:03"));
        assertTrue(handler.failure.contains("Video: h264"));
        assertTrue(handler.failure.contains("Audio: aac"));
        assertTrue(handler.failure.contains("At least one output file must be specified"));
    }

    @Test
    public void cancelStopsTheRunningCommandAndReportsAFailure() throws Exception {
        File out = TestMedia.newFile("endless.wav");
        Recorder handler = new Recorder();
        FFmpegKitUseCase useCase = FFmpegKitUseCase.getInstance();
        // -re reads the minute-long input in real time
        useCase.execute(new String[]{"-y", "-re", "-f", "lavfi", "-i", "sine=duration=60", out.getPath()}, handler);
        long start = System.currentTimeMillis();
        // Waits up to 10 s for the output file to appear, so cancel hits a running command rather
        // than one not yet started.
        while (!out.exists() && System.currentTimeMillis() - start < 10000) {
            Thread.sleep(50);
        }
        useCase.cancelTask();
        handler.await();

        // The run ended within 20 s of its start, well short of the minute a real-time read would
        // take, and its output is under 30 s long.
        assertTrue(System.currentTimeMillis() - start < 20000);
        assertEquals(List.of("start", "failure", "finish"), handler.events);
        assertNull(handler.success);
        assertTrue(TestMedia.durationMs(out) < 30000);
    }
}

package testutil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Test media made with Debian's ffmpeg (lavfi) into one temp folder per test JVM, each file made
 * once: a noisy 440 Hz sine and its clean twin (48 kHz mono WAV, SECONDS long), the noisy sine in
 * other formats, and a short video with the noisy sine as its sound. Also measures levels, so
 * tests can tell noise from the tone (the noise spreads over the whole band, the tone sits at
 * 440 Hz).
 */
public final class TestMedia {
    public static final int SECONDS = 3;
    public static final int SAMPLE_RATE = 48000;

    private static final String SINE = "sine=frequency=440:sample_rate=48000:duration=" + SECONDS;
    private static final String NOISE = "anoisesrc=color=white:amplitude=0.05:sample_rate=48000:seed=7:duration=" + SECONDS;
    private static File folder;

    private TestMedia() {
    }

    /** The folder the media is made in (removed when the JVM exits). */
    public static synchronized File folder() {
        if (folder == null) {
            try {
                folder = Files.createTempDirectory("testmedia").toFile();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            final File dir = folder;
            Runtime.getRuntime().addShutdownHook(new Thread(() -> delete(dir)));
        }
        return folder;
    }

    /** A new empty file path in the folder (nothing is written). */
    public static File newFile(String name) {
        File file = new File(folder(), name);
        file.delete();
        return file;
    }

    /** 440 Hz sine at -24 dBFS plus white noise, 48 kHz mono 16-bit WAV. */
    public static synchronized File noisyWav() {
        return make("noisy.wav", "-f", "lavfi", "-i", SINE, "-f", "lavfi", "-i", NOISE,
                "-filter_complex", "[0:a]volume=0.5[s];[s][1:a]amix=inputs=2:normalize=0",
                "-ac", "1", "-ar", "48000", "-c:a", "pcm_s16le");
    }

    /** The same sine without the noise. */
    public static synchronized File cleanWav() {
        return make("clean.wav", "-f", "lavfi", "-i", SINE, "-af", "volume=0.5",
                "-ac", "1", "-ar", "48000", "-c:a", "pcm_s16le");
    }

    /** The noisy sine in another container/codec chosen by the extension, e.g. "mp3", "m4a". */
    public static synchronized File noisyAudio(String extension) {
        return make("noisy." + extension, "-i", noisyWav().getPath());
    }

    /** The noisy sine as raw PCM: signed 16-bit little-endian, 48 kHz, mono. */
    public static synchronized File noisyPcm() {
        return make("noisy.pcm", "-i", noisyWav().getPath(), "-f", "s16le", "-ac", "1", "-ar", "48000");
    }

    /** SECONDS of 320x240 test picture at 25 fps (H.264) with the noisy sine (AAC), MP4. */
    public static synchronized File video() {
        return make("video.mp4", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=25:duration=" + SECONDS,
                "-i", noisyWav().getPath(), "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p",
                "-c:a", "aac", "-shortest");
    }

    /** Makes folder()/name with ffmpeg's arguments (input side) unless it exists. */
    public static synchronized File make(String name, String... inputArgs) {
        File out = new File(folder(), name);
        if (!out.exists()) {
            List<String> args = new ArrayList<>(Arrays.asList(inputArgs));
            args.add(out.getPath());
            ffmpeg(args.toArray(new String[0]));
        }
        return out;
    }

    /** Runs ffmpeg (-y -hide_banner added) and returns its log; throws when it fails. */
    public static String ffmpeg(String... args) {
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin", "-y", "-hide_banner"));
        command.addAll(Arrays.asList(args));
        return run(command, true);
    }

    /** ffmpeg's description of a file (its "Input #0" block). */
    public static String info(File file) {
        return run(Arrays.asList("ffmpeg", "-nostdin", "-hide_banner", "-i", file.getPath()), false);
    }

    /** Runs the command and returns its log; with mustSucceed, a non-zero exit throws. */
    private static String run(List<String> command, boolean mustSucceed) {
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            String log = read(process.getInputStream());
            if (process.waitFor() != 0 && mustSucceed) {
                throw new IllegalStateException("ffmpeg failed: " + command + "\n" + log);
            }
            return log;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }

    /** Duration in milliseconds as ffmpeg reads it from the file. */
    public static long durationMs(File file) {
        Matcher m = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+)\\.(\\d+)").matcher(info(file));
        if (!m.find()) {
            throw new IllegalStateException("no duration in " + file);
        }
        return (Long.parseLong(m.group(1)) * 3600 + Long.parseLong(m.group(2)) * 60
                + Long.parseLong(m.group(3))) * 1000 + Long.parseLong(m.group(4)) * 10;
    }

    /** Overall RMS level (dBFS) of a file's audio after an ffmpeg audio filter ("anull" for none). */
    public static double rmsDb(File audio, String rawFormatArgs, String filter) {
        List<String> args = new ArrayList<>();
        if (rawFormatArgs != null) {
            args.addAll(Arrays.asList(rawFormatArgs.split(" ")));
        }
        args.addAll(Arrays.asList("-i", audio.getPath(), "-af",
                filter + ",astats=measure_overall=RMS_level:measure_perchannel=none", "-f", "null", "-"));
        String log = ffmpeg(args.toArray(new String[0]));
        Matcher m = Pattern.compile("RMS level dB: (-?[\\d.]+|-inf)").matcher(log);
        if (!m.find()) {
            throw new IllegalStateException("no RMS level in\n" + log);
        }
        return m.group(1).equals("-inf") ? Double.NEGATIVE_INFINITY : Double.parseDouble(m.group(1));
    }

    /** Level of the noise: what lies above 2 kHz, far from the 440 Hz tone. */
    public static double noiseDb(File audio) {
        return rmsDb(audio, audio.getName().endsWith(".pcm") ? "-f s16le -ar 48000 -ac 1" : null,
                "highpass=f=2000,highpass=f=2000");
    }

    /** Level of the tone: a narrow band around 440 Hz. */
    public static double toneDb(File audio) {
        return rmsDb(audio, audio.getName().endsWith(".pcm") ? "-f s16le -ar 48000 -ac 1" : null,
                "bandpass=f=440:width_type=q:w=5");
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8.name());
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}

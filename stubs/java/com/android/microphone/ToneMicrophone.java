// Stands in for the device's microphone under Robolectric, whose ShadowAudioRecord hands out
// silence at once: install() makes every android.media.AudioRecord read a sine tone (16-bit PCM at
// the record's rate and channel count) at the pace a real microphone delivers it. Robolectric is
// reached by reflection (it is on the class path only where the program runs under it).
package com.android.microphone;

import android.media.AudioRecord;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.WeakHashMap;

public final class ToneMicrophone {
    private static final String SHADOW = "org.robolectric.shadows.ShadowAudioRecord";

    private ToneMicrophone() {
    }

    /** Every AudioRecord made from now on reads a tone of hz at about -12 dBFS. */
    public static void install(double hz) {
        try {
            Class<?> shadow = Class.forName(SHADOW);
            Class<?> sourceType = Class.forName(SHADOW + "$AudioRecordSource");
            Class<?> providerType = Class.forName(SHADOW + "$AudioRecordSourceProvider");
            // Robolectric asks for the source on every read: one tone per record keeps its phase.
            Map<AudioRecord, Object> sources = new WeakHashMap<>();
            Object provider = Proxy.newProxyInstance(providerType.getClassLoader(), new Class<?>[]{providerType},
                    (p, method, args) -> {
                        if (!method.getName().equals("get")) {
                            return objectMethod(p, method, args);
                        }
                        synchronized (sources) {
                            return sources.computeIfAbsent((AudioRecord) args[0], record -> {
                                Tone tone = new Tone(record, hz);
                                return Proxy.newProxyInstance(sourceType.getClassLoader(), new Class<?>[]{sourceType},
                                        (s, m, a) -> tone.read(s, m, a));
                            });
                        }
                    });
            shadow.getMethod("setSourceProvider", providerType).invoke(null, provider);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no Robolectric ShadowAudioRecord to feed", e);
        }
    }

    /** Back to Robolectric's own source. */
    public static void uninstall() {
        try {
            Class.forName(SHADOW).getMethod("clearSource").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object objectMethod(Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
            case "equals":
                return proxy == args[0];
            case "hashCode":
                return System.identityHashCode(proxy);
            default:
                return "ToneMicrophone";
        }
    }

    private static final class Tone {
        private final int rate;
        private final int channels;
        private final double step;
        private long frame;
        private long startNanos = -1;

        Tone(AudioRecord record, double hz) {
            rate = record.getSampleRate();
            channels = record.getChannelCount();
            step = 2 * Math.PI * hz / rate;
        }

        Object read(Object proxy, Method method, Object[] args) throws InterruptedException {
            switch (method.getName()) {
                case "readInByteArray": {
                    byte[] data = (byte[]) args[0];
                    int offset = (Integer) args[1];
                    int samples = (Integer) args[2] / 2;
                    for (int i = 0; i < samples; i++) {
                        short v = next(i);
                        data[offset + 2 * i] = (byte) v;
                        data[offset + 2 * i + 1] = (byte) (v >> 8);
                    }
                    pace(samples, (Boolean) args[3]);
                    return samples * 2;
                }
                case "readInShortArray": {
                    short[] data = (short[]) args[0];
                    int offset = (Integer) args[1];
                    int samples = (Integer) args[2];
                    for (int i = 0; i < samples; i++) {
                        data[offset + i] = next(i);
                    }
                    pace(samples, (Boolean) args[3]);
                    return samples;
                }
                case "readInFloatArray": {
                    float[] data = (float[]) args[0];
                    int offset = (Integer) args[1];
                    int samples = (Integer) args[2];
                    for (int i = 0; i < samples; i++) {
                        data[offset + i] = next(i) / 32768f;
                    }
                    pace(samples, (Boolean) args[3]);
                    return samples;
                }
                case "readInDirectBuffer": {
                    ByteBuffer buffer = (ByteBuffer) args[0];
                    int samples = (Integer) args[1] / 2;
                    for (int i = 0; i < samples; i++) {
                        short v = next(i);
                        buffer.put(2 * i, (byte) v);
                        buffer.put(2 * i + 1, (byte) (v >> 8));
                    }
                    pace(samples, (Boolean) args[2]);
                    return samples * 2;
                }
                default:
                    return objectMethod(proxy, method, args);
            }
        }

        /** The i-th sample of this read: the same value on every channel of a frame. */
        private short next(int i) {
            long f = frame + i / channels;
            return (short) (Math.sin(f * step) * 8192);
        }

        /** Counts the frames handed out and, for a blocking read, waits until they are due. */
        private void pace(int samples, boolean blocking) throws InterruptedException {
            if (startNanos < 0) {
                startNanos = System.nanoTime();
            }
            frame += samples / channels;
            long due = startNanos + frame * 1_000_000_000L / rate;
            long wait = due - System.nanoTime();
            if (wait < -100_000_000L) {
                // nobody read for a while (the record was stopped): go on from now
                startNanos -= wait;
                wait = 0;
            }
            if (blocking && wait > 0) {
                Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
            }
        }
    }
}

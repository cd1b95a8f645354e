/*
 * Requests audio focus when a playback-start event arrives. onEvent casts the event and calls
 * requestFocus, which first makes sure the host holds a live focus listener and then asks the
 * audio service for focus with it. The host keeps the listener only behind a WeakReference, and
 * AudioFocusAbandoner later abandons focus with that same object.
 */
package com.facebook.ads.redexgen.core;

import android.media.AudioManager;

import java.lang.ref.WeakReference;
import java.util.Arrays;

public final class AudioFocusRequester extends PlaybackStartSubscriber {
    public static byte[] sEncodedBytes;
    public final AudioFocusHost host;

    static {
        initEncodedBytes();
    }

    public AudioFocusRequester(AudioFocusHost host) {
        this.host = host;
    }

    private final void requestFocus(PlaybackStartEvent event) {
        // Creates the focus listener lazily when none is held.
        if (AudioFocusHost.getFocusListenerRef(this.host) == null || AudioFocusHost.getFocusListenerRef(this.host).get() == null) {
            AudioFocusHost focusHost = this.host;
            // The handler is stored only weakly in the host, and the lookup below reads it back
            // through that reference rather than through a local variable.
            AudioFocusChangeHandler handler = new AudioFocusChangeHandler(this);
            AudioFocusHost.setFocusListenerRef(focusHost, new WeakReference<>(handler));
        }
        AudioManager audioManager = (AudioManager) this.host.getContext().getApplicationContext().getSystemService(decode(0, 5, 34));
        AudioManager.OnAudioFocusChangeListener listener = (AudioManager.OnAudioFocusChangeListener) AudioFocusHost.getFocusListenerRef(this.host).get();
        // Stream type 3 is AudioManager.STREAM_MUSIC and 1 is AUDIOFOCUS_GAIN, so this asks for
        // lasting focus on the music stream.
        audioManager.requestAudioFocus(listener, 3, 1);
    }

    @Override
    public final void onEvent(Event event) {
        requestFocus((PlaybackStartEvent) event);
    }

    // Decodes a string from the obfuscated byte table.
    public static String decode(int offset, int length, int key) {
        byte[] copyOfRange = Arrays.copyOfRange(sEncodedBytes, offset, offset + length);
        for (int i = 0; i < copyOfRange.length; i++) {
            // Each byte is reduced by key plus 118 in 8-bit arithmetic, so the result wraps. For
            // example, a byte of 10 with key 34 gives 10 - 34 - 118 = -142, which wraps to 114.
            copyOfRange[i] = (byte) ((copyOfRange[i] - key) - 118);
        }
        return new String(copyOfRange);
    }

    public static void initEncodedBytes() {
        sEncodedBytes = new byte[]{};
    }
}

/*
 * Releases audio focus when a playback-stop event arrives. onEvent casts the event and passes it
 * to abandonFocus, which gets the audio service through the host's application context and
 * abandons focus with the listener held in the host's weak reference. AudioFocusRequester stores
 * that same listener when playback starts, so both subscribers must share one host. The static
 * block fills the guard strings before the byte table, because initEncodedBytes reads them.
 */
package com.facebook.ads.redexgen.core;

import android.media.AudioManager;

import java.util.Arrays;

public final class AudioFocusAbandoner extends PlaybackStopSubscriber {
    public static byte[] sEncodedBytes;
    public static String[] sGuardStrings;
    /**
     * Supplies the context and the weak listener reference that this class shares with
     * AudioFocusRequester.
     */
    public final AudioFocusHost host;

    static {
        initGuardStrings();
        initEncodedBytes();
    }

    public AudioFocusAbandoner(AudioFocusHost host) {
        this.host = host;
    }

    /**
     * Passes null to abandonAudioFocus when the host holds no listener reference; if the reference
     * exists but has been cleared, get() also yields null.
     */
    private final void abandonFocus(PlaybackStopEvent event) {
        ((AudioManager) this.host.getContext().getApplicationContext().getSystemService(decode(0, 5, 113)))
                .abandonAudioFocus(AudioFocusHost.getFocusListenerRef(this.host) == null ? null
                : (AudioManager.OnAudioFocusChangeListener) AudioFocusHost.getFocusListenerRef(this.host).get());
        // Tamper check against the guard strings.
        String[] guards = sGuardStrings;
        if (guards[5].length() != guards[6].length()) {
            throw new RuntimeException();
        }
        sGuardStrings[7] = "";
    }

    @Override
    public final void onEvent(Event event) {
        // The cast assumes the bus sends only PlaybackStopEvent here; any other Event type raises
        // ClassCastException.
        abandonFocus((PlaybackStopEvent) event);
    }

    // Decodes a string from the obfuscated byte table.
    public static String decode(int offset, int length, int key) {
        // Copies the slice from offset to offset + length so the shared table stays unchanged.
        // Each byte is XORed with key and then with 90, and the trailing ^ 0 changes nothing.
        byte[] copyOfRange = Arrays.copyOfRange(sEncodedBytes, offset, offset + length);
        for (int i = 0; i < copyOfRange.length; i++) {
            copyOfRange[i] = (byte) (((copyOfRange[i] ^ key) ^ 90) ^ 0);
        }
        return new String(copyOfRange);
    }

    /**
     * Reads sGuardStrings before it publishes the byte table, so it must run after
     * initGuardStrings, as the static block orders it.
     */
    public static void initEncodedBytes() {
        byte[] bytes = {};
        if (sGuardStrings[4].length() != 16) {
            throw new RuntimeException();
        }
        sGuardStrings[0] = "";
        sEncodedBytes = bytes;
    }

    public static void initGuardStrings() {
        String[] guards = new String[8];
        guards[0] = "";
        guards[1] = "";
        guards[2] = "";
        guards[3] = "";
        guards[4] = "";
        guards[5] = "";
        guards[6] = "";
        guards[7] = "";
        sGuardStrings = guards;
    }
}

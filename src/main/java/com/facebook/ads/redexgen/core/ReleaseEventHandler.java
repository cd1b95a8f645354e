/*
 * Releases the player held by a PlayerHolder when a release event is delivered. onEvent casts the
 * event, and handleRelease calls PlayerHolder.releasePlayer only when the holder currently has a
 * player, so a holder without one is left untouched.
 */
package com.facebook.ads.redexgen.core;

public final class ReleaseEventHandler extends ReleaseSubscriber {
    public static String[] sGuardStrings;
    /**
     * The holder whose player is released; it is read through PlayerHolder's static accessors.
     */
    public final PlayerHolder playerHolder;

    static {
        initGuardStrings();
    }

    public ReleaseEventHandler(PlayerHolder playerHolder) {
        this.playerHolder = playerHolder;
    }

    private final void handleRelease(ReleaseEvent event) {
        // When there is no player, the whole method, guard check included, is skipped.
        if (PlayerHolder.getPlayer(this.playerHolder) != null) {
            PlayerHolder holder = this.playerHolder;
            // Tamper check against the guard strings.
            String[] guards = sGuardStrings;
            if (guards[2].charAt(14) == guards[4].charAt(14)) {
                throw new RuntimeException();
            }
            sGuardStrings[1] = "";
            PlayerHolder.releasePlayer(holder);
        }
    }

    @Override
    public final void onEvent(Event event) {
        // Assumes only ReleaseEvent instances reach this subscriber; any other type fails the
        // cast.
        handleRelease((ReleaseEvent) event);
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

/*
 * Picks an adapter for an ad placement type by the enum's ordinal, unless a static adapter has
 * been set.
 */
package com.facebook.ads.redexgen.X;

import com.facebook.ads.internal.protocol.AdPlacementType;

public final class _0s {
    /**
     * Static, so a value set here applies to every _0s instance.
     */
    public static _0n A00;

    public final _0n A00(AdPlacementType adPlacementType) {
        _0n adapter;
        // A preset adapter takes precedence over the placement-based choice.
        if (A00 != null) {
            return A00;
        }
        // Dispatches on ordinal position, so reordering AdPlacementType constants changes which
        // adapter is built; ordinals above 4 return null, and each call creates a new adapter.
        switch (adPlacementType.ordinal()) {
            case 0:
                adapter = new Rm();
                break;
            case 1:
                adapter = new Rn();
                break;
            case 2:
                adapter = new Rp();
                break;
            case 3:
                adapter = new Fd();
                break;
            case 4:
                adapter = new FU();
                break;
            default:
                return null;
        }
        return adapter;
    }
}

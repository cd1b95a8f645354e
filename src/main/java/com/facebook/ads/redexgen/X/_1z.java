/*
 * Holds the state for one rewarded video placement: context, placement id, reward data, listener
 * and experience type. The ad is kept both strongly in A09 and through a weak reference created
 * once in the constructor. A01 reads the strong reference first, and A02 replaces it only when the
 * new ad is non-null or J4.A0n allows clearing.
 */
package com.facebook.ads.redexgen.X;

import androidx.annotation.Nullable;

import com.facebook.ads.AdExperienceType;
import com.facebook.ads.RewardData;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

import java.lang.ref.WeakReference;

public final class _1z {
    public static String[] A0D;
    public int A00 = -1;
    @Nullable
    public AdExperienceType A02;
    public long A01;
    @Nullable
    public RewardData A03;
    @Nullable
    public RewardedVideoAdListener A04;
    public final XJ A0B;
    public final String A0C;
    @Nullable
    public RewardedVideoAd A09;
    public boolean A08;
    public WeakReference<RewardedVideoAd> A0A;

    static {
        A00();
    }

    public _1z(XJ rewardedVideoContext, String placementId, @Nullable RewardedVideoAd ad) {
        this.A0B = rewardedVideoContext;
        this.A0C = placementId;
        this.A09 = ad;
        // A02 never updates the weak reference, so once A09 is cleared, A01 can still return the
        // constructor's ad while it is reachable.
        this.A0A = new WeakReference<>(ad);
        this.A01 = -1L;
    }

    public static void A00() {
        A0D = new String[]{"", "", "", "", "", "", "", ""};
    }

    // Prefers the strongly held ad, falling back to the weak reference.
    @Nullable
    public final RewardedVideoAd A01() {
        return this.A09 == null ? this.A0A.get() : this.A09;
    }

    public final void A02(@Nullable RewardedVideoAd ad) {
        // A null ad clears the strong reference only when J4.A0n returns true; otherwise A09 stays
        // unchanged.
        if (ad != null || J4.A0n(this.A0B)) {
            this.A09 = ad;
            if (A0D[4].length() != 26) {
                throw new RuntimeException();
            }
            A0D[4] = "";
        }
    }

    @Nullable
    public String A05;
    @Nullable
    public String A06;
    @Nullable
    public String A07;
}

/*
 * Passes broadcast intents about one rewarded video ad on to a _12 listener. A01 builds a filter
 * of eight actions, each made by a PR constant's A03 from the id A02. onReceive compares the
 * received action with the same strings and calls the matching callback, mostly with the ad A00.
 * The filter and the match must use the same id, or registered actions reach no branch.
 */
package com.facebook.ads.redexgen.X;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.facebook.ads.AdError;

public final class _13 extends BroadcastReceiver {
    public static String[] A03;
    public Rw A00;
    public _12 A01;
    public String A02;

    static {
        A00();
    }

    public _13(String id, Rw ad, _12 listener) {
        this.A00 = ad;
        this.A01 = listener;
        this.A02 = id;
    }

    public static void A00() {
        A03 = new String[]{"", "", "", "", "", "", "", ""};
    }

    /**
     * Registering with this filter limits onReceive to these eight actions, so a new action needs
     * both an entry here and a branch in onReceive.
     */
    public final IntentFilter A01() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(PR.A06.A03(this.A02));
        intentFilter.addAction(PR.A09.A03(this.A02));
        intentFilter.addAction(PR.A04.A03(this.A02));
        intentFilter.addAction(PR.A0A.A03(this.A02));
        intentFilter.addAction(PR.A05.A03(this.A02));
        intentFilter.addAction(PR.A0C.A03(this.A02));
        intentFilter.addAction(PR.A0B.A03(this.A02));
        intentFilter.addAction(PR.A03.A03(this.A02));
        return intentFilter;
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (PR.A06.A03(this.A02).equals(action)) {
            if (A03[1].length() != 11) {
                A03[0] = "";
                this.A01.ABX(this.A00);
                return;
            }
        } else if (PR.A09.A03(this.A02).equals(action)) {
            // J4.A1B picks the reported error: AD_PRESENTATION_ERROR when true, INTERNAL_ERROR
            // otherwise.
            boolean isPresentationError = J4.A1B(context);
            if (A03[3].charAt(16) != A03[4].charAt(16)) {
                A03[0] = "";
                if (isPresentationError) {
                    if (A03[3].charAt(16) != A03[4].charAt(16)) {
                        A03[2] = "";
                        A03[5] = "";
                    } else {
                        A03[6] = "";
                        A03[7] = "";
                    }
                    this.A01.ABY(this.A00, AdError.AD_PRESENTATION_ERROR);
                    return;
                } else {
                    this.A01.ABY(this.A00, AdError.INTERNAL_ERROR);
                    return;
                }
            }
        } else {
            // The remaining actions only forward to callbacks; the A05 and A03 callbacks get no ad
            // argument, and an action matching none of them reaches the return and is ignored.
            if (PR.A04.A03(this.A02).equals(action)) {
                this.A01.ABU(this.A00);
            } else if (PR.A0A.A03(this.A02).equals(action)) {
                this.A01.ABW(this.A00);
            } else if (PR.A05.A03(this.A02).equals(action)) {
                this.A01.onRewardedVideoClosed();
            } else if (PR.A0B.A03(this.A02).equals(action)) {
                this.A01.ABS(this.A00);
            } else if (PR.A0C.A03(this.A02).equals(action)) {
                this.A01.ABT(this.A00);
            } else if (PR.A03.A03(this.A02).equals(action)) {
                this.A01.onRewardedVideoActivityDestroyed();
            }
            return;
        }
        throw new RuntimeException();
    }
}

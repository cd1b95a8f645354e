/*
 * Turns an install referrer broadcast into a Firebase Analytics event. The event logs the raw
 * referrer string, plus each key=value pair from it as its own parameter.
 */
package com.draranor.noice_reducer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public final class KPInstallReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String referrerUrl = intent.getStringExtra("referrer");

        Bundle bundle = new Bundle();

        bundle.putString("rn_noise_referrer", referrerUrl);

        if (referrerUrl != null && !referrerUrl.equals("")) {
            try {
                // Pairs are split on & and then on =. A pair without = throws and ends the loop,
                // so earlier pairs are kept and later ones are lost; for a=b=c only b is stored.
                String[] campaignDataParts = referrerUrl.split("&");
                for(int i=0;i<campaignDataParts.length;i++){
                    String[] dataParts = campaignDataParts[i].split("=");
                    bundle.putString(dataParts[0], dataParts[1]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Send data to Analytics
        try {
            FirebaseAnalytics firebaseAnalytics;
            // Any exception from Analytics is caught and ignored, so logging cannot stop the
            // receiver.
            firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            firebaseAnalytics.logEvent("rn_noise_install_referrer", bundle);
        } catch (Exception e) {

        }
    }
}

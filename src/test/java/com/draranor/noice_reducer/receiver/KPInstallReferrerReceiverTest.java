/*
 * Sends the store's install-referrer broadcast to this app's own package and runs the main looper
 * so the app's receiver handles it. It then gathers every message logged under the
 * "FirebaseAnalytics" tag and checks for the event name, the whole referrer string and its utm
 * pieces.
 */
package com.draranor.noice_reducer.receiver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The store's referrer broadcast reaches the registered receiver, which logs its analytics event. */
@RunWith(RobolectricTestRunner.class)
public class KPInstallReferrerReceiverTest {

    @Test
    public void referrerBroadcastLogsItsEventWithTheCampaignParts() {
        Context app = RuntimeEnvironment.getApplication();
        // setPackage limits delivery to this app, and the trailing "broken" piece has no '=', yet
        // the utm pieces before it must still be logged.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=push&utm_campaign=spring&broken"));
        // Broadcasts are delivered through the main looper, so idling it runs the receiver before
        // the log is read.
        shadowOf(Looper.getMainLooper()).idle();

        String logged = "";
        // Every message is joined into one string, which also serves as the assertion message so a
        // failure shows all that was logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) logged += item.msg + "\n";
        assertTrue(logged, logged.contains("rn_noise_install_referrer"));
        assertTrue(logged, logged.contains("rn_noise_referrer=utm_source=push&utm_campaign=spring&broken"));
        assertTrue(logged, logged.contains("utm_source=push") && logged.contains("utm_campaign=spring"));
    }
}

/*
 * Builds data-only RemoteMessages from key/value pairs and passes them to
 * KPFirebaseMessagingService.onMessageReceived. The posted notification is then read from the
 * NotificationManager shadow, using the nid value as its id. The keys ttl, msg or msg1 with msg2,
 * bmsg, iul, shul and dl feed the title, text, big text, image, share text and store link. A
 * message with an image is posted only after Picasso has loaded it, so await polls for it. Action
 * buttons are fired through their pending intents, and the resulting start is read from the
 * application shadow.
 */
package com.draranor.noice_reducer.pushNotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import com.draranor.noice_reducer.R;
import com.google.firebase.messaging.RemoteMessage;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;

/** A data message handed to the registered messaging service becomes the app's notification. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    private Application app;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Android creates the manifest's providers at start; Robolectric on first use.
        Robolectric.setupContentProvider(PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");
    }

    private void deliver(RemoteMessage.Builder message) {
        // A new service instance for each delivery, each created before it receives a message.
        KPFirebaseMessagingService service = Robolectric.buildService(KPFirebaseMessagingService.class).create().get();
        service.onMessageReceived(message.build());
        // Runs the main-looper work the service posted, so notifications without an image are
        // present on return.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RemoteMessage.Builder message(String... keysAndValues) {
        RemoteMessage.Builder b = new RemoteMessage.Builder("sender@fcm.googleapis.com");
        // Keys sit at even indexes and values at odd ones; an odd number of arguments throws
        // ArrayIndexOutOfBoundsException at i + 1.
        for (int i = 0; i < keysAndValues.length; i += 2) b.addData(keysAndValues[i], keysAndValues[i + 1]);
        return b;
    }

    /** Picasso loads on its own threads and answers on the main looper. */
    private Notification await(int id) throws InterruptedException {
        // Waits for up to 30 s of real time and returns null on a timeout, which the caller's
        // assertNotNull then reports.
        long end = System.currentTimeMillis() + 30000;
        while (notifications.getNotification(id) == null && System.currentTimeMillis() < end) {
            System.gc();   // as may come while an image loads: the notification must still be posted
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return notifications.getNotification(id);
    }

    private Intent fire(Notification n, int action) throws Exception {
        // Sends the button's pending intent and runs the looper; returns null when the action
        // starts no activity.
        n.actions[action].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void dataMessagePostsTextImageAndButtonsThatCloseShareAndOpen() throws Exception {
        // the image comes over HTTP, as a push's image URL does, from a server on this machine
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8 by 8 PNG held in memory, so its length is known before the response headers are
        // sent.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system pick a free loopback port, which is read back through
        // getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/push.png", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "image/png");
            // Passing png.size() sends a fixed-length body, which the following write fills
            // exactly.
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        Notification n;
        try {
            deliver(message("nid", "7", "ttl", "New filters", "msg", "Cleaner voice", "bmsg", "Try the new filters today",
                    "iul", "http://localhost:" + server.getAddress().getPort() + "/push.png", "shul", "https://example.com/app"));
            n = await(7);
        } finally {
            // Stops the server without delay, even when delivery or waiting throws.
            server.stop(0);
        }
        assertNotNull("posted after the image loaded", n);
        assertEquals("New filters", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Cleaner voice", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Try the new filters today", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        FrameLayout parent = new FrameLayout(app);
        // contentView is a RemoteViews; applying it inflates real views, so the drawable of the
        // photo ImageView can be inspected.
        ImageView photo = n.contentView.apply(app, parent).findViewById(R.id.photo);
        assertTrue(photo.getDrawable() instanceof BitmapDrawable);
        // Three buttons: Close at index 0, share at 1 and open at 2.
        assertEquals(3, n.actions.length);
        assertEquals("Close", n.actions[0].title.toString());

        // The share text is the shul value, wrapped in a chooser.
        Intent share = fire(n, 1);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("https://example.com/app", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertNull("each button closes the notification", notifications.getNotification(7));

        Intent open = fire(n, 2);
        assertEquals(app.getPackageName(), open.getComponent().getPackageName());

        // Without iul the notification is posted directly, with no image to wait for.
        deliver(message("nid", "8", "msg", "again", "bmsg", "long text"));
        Notification again = notifications.getNotification(8);
        assertNull(fire(again, 0));
        assertNull("Close only closes", notifications.getNotification(8));
    }

    @Test
    public void parsingRules() {
        // no ttl: the app's title; msg1 + msg2 make the body, over msg
        deliver(message("nid", "1", "msg", "plain", "msg1", "first", "msg2", "second"));
        Notification n = notifications.getNotification(1);
        assertEquals(app.getString(R.string.push_ttl_message), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("first\nsecond", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // ibg: parsed but never shown
        deliver(message("nid", "2", "ttl", "quiet", "ibg", "YES"));
        assertNull(notifications.getNotification(2));

        // a store link to another app that is installed is skipped; to this app, or to one not installed, shown
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        shadowOf(app.getPackageManager()).installPackage(other);
        deliver(message("nid", "3", "dl", "market://details?id=com.example.other&referrer=push"));
        assertNull(notifications.getNotification(3));
        deliver(message("nid", "4", "dl", "https://play.google.com/store/apps/details?id=" + app.getPackageName()));
        assertNotNull(notifications.getNotification(4));
        deliver(message("nid", "5", "dl", "market://details?id=com.example.absent"));
        Notification shown = notifications.getNotification(5);
        // The store link becomes the content intent as an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(shown.contentIntent).getSavedIntent().getAction());
    }

    /** One service gets each message: a message's share link is not shared by the next one. */
    @Test
    public void eachMessageSharesItsOwnText() throws Exception {
        // A single service instance receives both messages, so any state kept from the first would
        // show up in the second.
        KPFirebaseMessagingService service = Robolectric.buildService(KPFirebaseMessagingService.class).create().get();
        service.onMessageReceived(message("nid", "9", "bmsg", "first", "shul", "https://example.com/first").build());
        service.onMessageReceived(message("nid", "10", "bmsg", "second").build());
        shadowOf(Looper.getMainLooper()).idle();
        Intent share = fire(notifications.getNotification(10), 1);
        // The second message has no shul, so its shared text is its bmsg value, and nothing
        // carries over from the first message.
        assertEquals("second", ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }
}

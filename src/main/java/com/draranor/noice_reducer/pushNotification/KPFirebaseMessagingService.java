/*
 * Receives push messages and turns each data payload into a system notification, unless the
 * "menuPushDisable" preference is set. onMessageReceived clears per-message fields and fills them
 * from data keys. It also builds a tap intent, either a VIEW intent for a deep link or the app's
 * launch intent. showNotificationMessage then picks one of three builders: big picture, a custom
 * three-line layout with action buttons, or a plain layout. Images are fetched with Picasso on the
 * main thread, and the notification is posted from the load callbacks. Each builder therefore
 * copies what it needs into locals before that deferred step. On Android O and later a channel is
 * created just before every notify.
 */
package com.draranor.noice_reducer.pushNotification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.draranor.noice_reducer.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * One service instance handles successive messages, so its fields are per-message state that every
 * onMessageReceived call rewrites. A deferred image callback cannot assume the fields still
 * describe its own message.
 */
public final class KPFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Content title: the "ttl" value or a string resource, and also the default channel name.
     */
    private String title = "";
    private String channelName = "";
    /**
     * Content text, assembled in onMessageReceived from several keys where the last one present
     * wins.
     */
    private String body = "";
    /**
     * A non-empty value selects the three-line layout and a BigTextStyle, and it is the
     * precondition for that layout's action buttons.
     */
    private String bigText = "";
    /**
     * Picasso loads this image into the photo slot of the three-line layout, or as the large icon
     * in the other layouts; when empty, the launcher icon is used.
     */
    private String imageUrl = "";
    /**
     * A non-empty value routes the message through the big-picture path before any other check.
     */
    private String bigImageUrl = "";
    /**
     * First choice for the text carried by the Share action.
     */
    private String shareUrl = "";
    private String deepLink = "";
    /**
     * Data map of the message being handled, read by the parse helpers below.
     */
    Map<String, String> messageData;

    /**
     * When true, the message is parsed but no notification is shown.
     */
    boolean inBackground = false;
    /**
     * Switches the small icon and makes the notification ongoing in every builder.
     */
    boolean playDownloadStyle = false;
    boolean showShareButton = false;
    /**
     * Defaults to true, and gates all three action buttons of the three-line layout, not only
     * Close.
     */
    boolean showCloseButton = true;
    /**
     * Id passed to notify. Messages without a valid "nid" all use 100 and so replace one another.
     */
    private int notificationId = 100;
    /**
     * Only the value 3 is tested; it forces the three-line layout even without bigText.
     */
    private int messageType = 2;

    /**
     * Intent fired on tap. Each sender sets its launch flags in place before wrapping it in
     * PendingIntents.
     */
    private Intent pendingIntentTemplate;
    /**
     * Bound to the main looper because Picasso's into() must run on the main thread, while
     * onMessageReceived runs on a worker thread.
     */
    private Handler mainHandler;
    /** Picasso holds a Target only weakly: every one whose image is loading is kept here. */
    private static final Set<Target> loadingTargets = new HashSet<>();

    private String channelId;

    /**
     * Runs at the start of every message so that a key missing from one message does not inherit
     * the previous message's value. messageData, mainHandler and pendingIntentTemplate are
     * assigned in onMessageReceived instead.
     */
    private void resetFields() {
        inBackground = false;
        playDownloadStyle = false;
        title = "";
        channelName = "";
        body = "";
        bigText = "";
        imageUrl = "";
        deepLink = "";
        bigImageUrl = "";
        notificationId = 100;
        messageType = 2;
        // The channel id always comes from this resource; messages can change only the channel
        // name.
        channelId = getResources().getString(R.string.default_notification_channel_id);
        shareUrl = "";
        showShareButton = false;
        showCloseButton = true;
    }

    /** Puts back the fields that a deferred send reads, as they were for its own message. */
    private void restoreFields(String t, String b, String bt, String iu, String cId, String cNm, int nId, boolean pd, Intent pi) {
        // These nine fields are everything sendDefaultMessage and sendBigImageMessage read, so a
        // deferred send sees its own message even after later messages have run.
        title = t;
        body = b;
        bigText = bt;
        imageUrl = iu;
        channelId = cId;
        channelName = cNm;
        notificationId = nId;
        playDownloadStyle = pd;
        pendingIntentTemplate = pi;
    }

    /**
     * Accepts "yes" or "true" in any letter case; any other text gives false. A null value throws
     * inside the try, which leaves the reset default in place.
     */
    private void parseInBackground() {
        try {
            String flag = messageData.get("ibg").toLowerCase();
            inBackground = flag.equalsIgnoreCase("yes") || flag.equalsIgnoreCase("true");
        } catch (Exception e) {
            // keep the current value
        }
    }

    private void parseMessageType() {
        try {
            // Non-numeric text such as "x" makes parseInt throw, so messageType stays at its reset
            // value of 2.
            messageType = Integer.parseInt(messageData.get("mt"));
        } catch (Exception e) {
            // keep the current value
        }
    }

    private void parseNotificationId() {
        try {
            // "12" gives the id 12, while "" or "abc" keeps 100.
            notificationId = Integer.parseInt(messageData.get("nid"));
        } catch (Exception e) {
            // keep the current value
        }
    }

    private void parsePlayDownload() {
        try {
            // The same yes/true rule applies, so "TRUE" turns the play-download style on and "1"
            // turns it off.
            String flag = messageData.get("pm").toLowerCase();
            playDownloadStyle = flag.equalsIgnoreCase("yes") || flag.equalsIgnoreCase("true");
        } catch (Exception e) {
            // keep the current value
        }
    }

    private void parseShowClose() {
        try {
            // Any value other than yes or true hides all buttons of the three-line layout.
            String flag = messageData.get("sac").toLowerCase();
            showCloseButton = flag.equalsIgnoreCase("yes") || flag.equalsIgnoreCase("true");
        } catch (Exception e) {
            // keep the current value
        }
    }

    private void parseShowShare() {
        try {
            // Only matters when shareUrl is empty; see the share text choice in send3LineMessage.
            String flag = messageData.get("tsh").toLowerCase();
            showShareButton = flag.equalsIgnoreCase("yes") || flag.equalsIgnoreCase("true");
        } catch (Exception e) {
            // keep the current value
        }
    }

    /**
     * Builds a notification on the notification_view layout with title and body, plus an optional
     * BigTextStyle. When bigText is set and showCloseButton is true, it also adds Close, Open and
     * possibly Share actions that broadcast to ButtonReceiver. With an imageUrl, the notification
     * is posted only after Picasso delivers or fails the photo; otherwise it is posted at once.
     */
    private void send3LineMessage(Context context) {
        Log.e("MessagingService", "send3LineMessage");

        // The flags go on the shared template, so every PendingIntent built from it below starts
        // the target in a fresh, cleared task.
        pendingIntentTemplate.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // With request code 0 and FLAG_UPDATE_CURRENT, an existing matching PendingIntent has its
        // extras replaced instead of a second one being made.
        PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 0 /* Request code */, pendingIntentTemplate,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        //SET THE NOTIFICATION SOUND
        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        final int playIcon = playDownloadStyle ? R.drawable.ic_stat_notification_play_download : R.drawable.ic_stat_file_cloud_circle;

        final RemoteViews remoteViews = new RemoteViews(context.getApplicationContext().getPackageName(), R.layout.notification_view);
        remoteViews.setTextViewText(R.id.notify_txt1, title);
        remoteViews.setTextViewText(R.id.notify_txt2, body);
        // Request code -1 without FLAG_UPDATE_CURRENT reuses any existing matching PendingIntent
        // unchanged; taps on title, body and photo all open the template.
        remoteViews.setOnClickPendingIntent(R.id.notify_txt1, PendingIntent.getActivity(context, -1, pendingIntentTemplate, PendingIntent.FLAG_IMMUTABLE));
        remoteViews.setOnClickPendingIntent(R.id.notify_txt2, PendingIntent.getActivity(context, -1, pendingIntentTemplate, PendingIntent.FLAG_IMMUTABLE));
        remoteViews.setOnClickPendingIntent(R.id.photo, PendingIntent.getActivity(context, -1, pendingIntentTemplate, PendingIntent.FLAG_IMMUTABLE));

        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(playIcon)
                .setSound(notificationSound)
                .setContentIntent(pendingIntent)
                .setContentTitle(title)
                .setContentText(body)
                .setContent(remoteViews);
        // Ongoing stops the user from swiping it away, while auto-cancel still removes it once
        // tapped.
        if (playDownloadStyle) {
            notificationBuilder.setOngoing(true);
            notificationBuilder.setAutoCancel(true);
        } else {
            notificationBuilder.setAutoCancel(true);
        }

        // The expanded view shows title, body as summary, and the full bigText.
        if (bigText != null && bigText.length() > 0) {
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.setBigContentTitle(title);
            bigTextStyle.setSummaryText(body);
            bigTextStyle.bigText(bigText);
            notificationBuilder.setStyle(bigTextStyle);

            // The buttons live inside the bigText branch, so a three-line message chosen only by
            // messageType 3 gets no buttons.
            if (showCloseButton) {
                // Each action has its own request code and action string, which keeps the three
                // broadcast PendingIntents apart. Each carries the notification id.
                int button_id = 545;
                Intent buttonIntent = new Intent(context, ButtonReceiver.class);
                buttonIntent.setAction("CLOSE_ACTION");
                buttonIntent.putExtra("NOTIFICATION_ID", notificationId);
                PendingIntent btPendingIntent = PendingIntent.getBroadcast(this, button_id, buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                notificationBuilder.addAction(R.drawable.ic_stat_close, "Close", btPendingIntent);

                // The share text is shareUrl if present, else bigText, else body when
                // showShareButton is set; an empty result adds no Share action.
                String shareData = "";
                if (shareUrl != null && shareUrl.length() > 0) {
                    shareData = shareUrl;
                } else if (bigText != null && bigText.length() > 0) {
                    shareData = bigText;
                } else if (showShareButton) {
                    shareData = body;
                }
                if (shareData != null && shareData.length() > 0) {
                    button_id = 646;
                    buttonIntent = new Intent(context, ButtonReceiver.class);
                    buttonIntent.setAction("SHARE_ACTION");
                    buttonIntent.putExtra("SHARE_DATA", shareData);
                    buttonIntent.putExtra("NOTIFICATION_ID", notificationId);
                    btPendingIntent = PendingIntent.getBroadcast(this, button_id, buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    notificationBuilder.addAction(R.drawable.ic_stat_share, "Share", btPendingIntent);
                }

                button_id = 747;
                buttonIntent = new Intent(context, ButtonReceiver.class);
                buttonIntent.setAction("OPEN_ACTION");
                buttonIntent.putExtra("NOTIFICATION_ID", notificationId);
                // The tap intent travels inside the broadcast as EXTRA_INTENT.
                buttonIntent.putExtra(Intent.EXTRA_INTENT, pendingIntentTemplate);
                btPendingIntent = PendingIntent.getBroadcast(this, button_id, buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                notificationBuilder.addAction(R.drawable.ic_stat_open_in_new, "Open", btPendingIntent);

            }
        }

        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Copied into locals because the Picasso callbacks run later, possibly after another
        // message has rewritten the fields.
        final int notificationId = this.notificationId;
        final String channelId = this.channelId, channelName = this.channelName, imageUrl = this.imageUrl;

        // Both success and failure post the notification, so an unreachable image only changes its
        // look.
        if (imageUrl != null && imageUrl.length() > 0) {
            Target imageTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    // The copy gives the view its own immutable bitmap rather than the instance
                    // handed to the target.
                    remoteViews.setImageViewBitmap(R.id.photo, bitmap.copy(bitmap.getConfig(), false));
                    // Removing the target drops its strong reference once loading has finished.
                    loadingTargets.remove(this);
                    // Creating an existing channel id again does not change its importance, so
                    // this runs on every post.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationChannel notificationChannel = new NotificationChannel(channelId,
                                channelName, NotificationManager.IMPORTANCE_DEFAULT);
                        notificationManager.createNotificationChannel(notificationChannel);
                    }
                    notificationManager.notify(notificationId, notificationBuilder.build());
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    loadingTargets.remove(this);
                    notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.mipmap.ic_launcher));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationChannel notificationChannel = new NotificationChannel(channelId,
                                channelName, NotificationManager.IMPORTANCE_DEFAULT);
                        notificationManager.createNotificationChannel(notificationChannel);
                    }
                    notificationManager.notify(notificationId, notificationBuilder.build());
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };

            // Adding the target and starting the load both happen on the main thread, where
            // Picasso also delivers Target callbacks, so the set is touched from one thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    loadingTargets.add(imageTarget);
                    Picasso.get().load(imageUrl).into(imageTarget);
                }
            });
        } else {
            // Without an image, the launcher icon becomes the large icon and the notification is
            // posted immediately.
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.mipmap.ic_launcher));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(channelId,
                        channelName, NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            notificationManager.notify(notificationId, notificationBuilder.build());
        }
    }

    /**
     * Standard-layout notification with title, body and an optional BigTextStyle, but no action
     * buttons. imageUrl, when set, is loaded as the large icon with the same deferred posting as
     * send3LineMessage. It is also the fallback when a big image fails to load.
     */
    private void sendDefaultMessage(Context context) {
        Log.e("MessagingService", "sendDefaultMessage");
        pendingIntentTemplate.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, pendingIntentTemplate,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        //SET THE NOTIFICATION SOUND
        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        final int playIcon = playDownloadStyle ? R.drawable.ic_stat_notification_play_download : R.drawable.ic_stat_file_cloud_circle;

        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(playIcon)
                .setContentTitle(title)
                .setContentText(body)
                .setSound(notificationSound)
                .setContentIntent(pendingIntent);

        if (playDownloadStyle) {
            notificationBuilder.setOngoing(true);
            notificationBuilder.setAutoCancel(true);
        } else {
            notificationBuilder.setAutoCancel(true);
        }

        if (bigText != null && bigText.length() > 0) {
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.setBigContentTitle(title);
            bigTextStyle.setSummaryText(body);
            bigTextStyle.bigText(bigText);
            notificationBuilder.setStyle(bigTextStyle);
        }


        final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        final int notificationId = this.notificationId;
        final String channelId = this.channelId, channelName = this.channelName, imageUrl = this.imageUrl;

        if (imageUrl != null && imageUrl.length() > 0) {
            Target imageTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    // A loaded image replaces the large icon; the launcher icon is used only on
                    // failure or when there is no URL.
                    notificationBuilder.setLargeIcon(bitmap.copy(bitmap.getConfig(), false));
                    loadingTargets.remove(this);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationChannel notificationChannel = new NotificationChannel(channelId,
                                channelName, NotificationManager.IMPORTANCE_DEFAULT);
                        notificationManager.createNotificationChannel(notificationChannel);
                    }
                    notificationManager.notify(notificationId, notificationBuilder.build());
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    e.printStackTrace();
                    loadingTargets.remove(this);
                    notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.mipmap.ic_launcher));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationChannel notificationChannel = new NotificationChannel(channelId,
                                channelName, NotificationManager.IMPORTANCE_DEFAULT);
                        notificationManager.createNotificationChannel(notificationChannel);
                    }
                    notificationManager.notify(notificationId, notificationBuilder.build());
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };


            //SEND NOTIFICATION ACCORDINGLY
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    loadingTargets.add(imageTarget);
                    Picasso.get().load(imageUrl).into(imageTarget);
                }
            });
        } else {
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.mipmap.ic_launcher));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(channelId,
                        channelName, NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            notificationManager.notify(notificationId, notificationBuilder.build());
        }
    }

    /**
     * Routes one message. A non-empty bigImageUrl loads that image first and then goes to
     * sendBigImageMessage on success or sendDefaultMessage on failure. Otherwise messageType 3 or
     * a non-empty bigText picks send3LineMessage, and everything else gets sendDefaultMessage.
     */
    private void showNotificationMessage(Context context) {
        Log.e("MessagingService", "showNotificationMessage");

        if (bigImageUrl != null && bigImageUrl.length() > 0) {
            // Snapshots every field the deferred senders read, because the callback may fire after
            // onMessageReceived has reset these fields for another message.
            final String t = title, b = body, bt = bigText, iu = imageUrl, cId = channelId, cNm = channelName, bigImageUrl = this.bigImageUrl;
            final int nId = notificationId;
            final boolean pd = playDownloadStyle;
            final Intent pi = pendingIntentTemplate;
            Target imageTarget = new Target() {
                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    e.printStackTrace();
                    loadingTargets.remove(this);
                    // onMessageReceived is synchronized on this same instance, so no message can
                    // overwrite the restored fields before the send below has read them.
                    synchronized (KPFirebaseMessagingService.this) {
                        restoreFields(t, b, bt, iu, cId, cNm, nId, pd, pi);
                        // The fallback may still fetch imageUrl for the large icon.
                        sendDefaultMessage(context);
                    }
                }

                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    loadingTargets.remove(this);
                    synchronized (KPFirebaseMessagingService.this) {
                        restoreFields(t, b, bt, iu, cId, cNm, nId, pd, pi);
                        // The big-picture builder gets a private immutable copy of the loaded
                        // bitmap.
                        sendBigImageMessage(context, bitmap.copy(bitmap.getConfig(), false));
                    }
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    loadingTargets.add(imageTarget);
                    Picasso.get().load(bigImageUrl).into(imageTarget);
                }
            });
        } else if (messageType == 3 || (bigText != null && bigText.length() > 0)) {
            send3LineMessage(context);
        } else {
            sendDefaultMessage(context);
        }
    }

    /**
     * Posts a BigPictureStyle notification; a null bigPicture leaves the style without a picture.
     * It reads fields directly, so a deferred caller must restore them first, as
     * showNotificationMessage does. When imageUrl is set, that image is fetched separately as the
     * large icon before posting.
     */
    public void sendBigImageMessage(Context context, Bitmap bigPicture) {
        Log.e("MessagingService", "sendBigImageMessage");
        final NotificationCompat.Builder notificationBuilder;

        final int playIcon = playDownloadStyle ? R.drawable.ic_stat_notification_play_download : R.drawable.ic_stat_file_cloud_circle;

        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
        bigPictureStyle.setBigContentTitle(title);
        bigPictureStyle.setSummaryText(body);
        if (bigPicture != null) bigPictureStyle.bigPicture(bigPicture);

        final NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        pendingIntentTemplate.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        notificationBuilder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(playIcon)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(PendingIntent.getActivity(context, -1, pendingIntentTemplate, PendingIntent.FLAG_IMMUTABLE))
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(bigPictureStyle);

        if (playDownloadStyle) {
            notificationBuilder.setOngoing(true);
            notificationBuilder.setAutoCancel(true);
        } else {
            notificationBuilder.setAutoCancel(true);
        }

        final int notificationId = this.notificationId;
        // Captured so the callbacks build from this message's values rather than whatever the
        // fields hold later.
        final boolean playDownloadStyle = this.playDownloadStyle;
        final String channelId = this.channelId, channelName = this.channelName, imageUrl = this.imageUrl;
        // Set up front when there is no image URL; the else branch below then builds and posts
        // with this icon.
        if (imageUrl == null || imageUrl.length() <= 0) {
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.mipmap.ic_launcher));

        }

        if (imageUrl != null && imageUrl.length() > 0) {
            Target imageTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    loadingTargets.remove(this);
                    notificationBuilder.setLargeIcon(bitmap.copy(bitmap.getConfig(), false));
                    final Notification notification = notificationBuilder.build();
                    // For play-download notifications, the auto-cancel bit is also set directly on
                    // the built Notification.
                    if (playDownloadStyle) {
                        notification.flags |= Notification.FLAG_AUTO_CANCEL;
                    }
                    final NotificationManager notificationManager =
                            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationChannel notificationChannel = new NotificationChannel(channelId,
                                channelName, NotificationManager.IMPORTANCE_DEFAULT);
                        notificationManager.createNotificationChannel(notificationChannel);
                    }
                    notificationManager.notify(notificationId, notification);
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    loadingTargets.remove(this);
                    notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.mipmap.ic_launcher));
                    final Notification notification = notificationBuilder.build();
                    if (playDownloadStyle) {
                        notification.flags |= Notification.FLAG_AUTO_CANCEL;
                    }
                    final NotificationManager notificationManager =
                            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationChannel notificationChannel = new NotificationChannel(channelId,
                                channelName, NotificationManager.IMPORTANCE_DEFAULT);
                        notificationManager.createNotificationChannel(notificationChannel);
                    }
                    notificationManager.notify(notificationId, notification);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    loadingTargets.add(imageTarget);
                    Picasso.get().load(imageUrl).into(imageTarget);
                }
            });
        } else {
            // With no icon to fetch, the notification is built and posted synchronously.
            final Notification notification = notificationBuilder.build();
            if (playDownloadStyle) {
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(channelId,
                        channelName, NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            notificationManager.notify(notificationId, notification);
        }
    }

    @Override
    public synchronized void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e("MessagingService", "Message data RemoteMessage");
        // When menuPushDisable is true, the message is dropped without touching any state.
        if (!PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("menuPushDisable", false)) {
            mainHandler = new Handler(getApplicationContext().getMainLooper());
            messageData = remoteMessage.getData();
            // Reset runs after messageData is set and before any parsing, so every key below
            // starts from the defaults.
            resetFields();
            if (remoteMessage.getNotification() != null) {
                // The notification payload body is the weakest body source; the data keys below
                // overwrite it.
                body = remoteMessage.getNotification().getBody();
            }

            if (messageData.containsKey("ibg")) {
                parseInBackground();
            }
            if (messageData.containsKey("nid")) {
                parseNotificationId();
            }
            if (messageData.containsKey("mt")) {
                parseMessageType();
            }

            // Title defaults to a string resource unless "ttl" is present; the channel name then
            // defaults to that title.
            title = getResources().getString(R.string.push_ttl_message);
            if (messageData.containsKey("ttl")) {
                title = messageData.get("ttl");
            }

            channelName = title;
            if (messageData.containsKey("cnm")) {
                channelName = messageData.get("cnm");
            }

            // Body sources apply in order "pcd", "msg", then "msg1", and the last one present
            // wins. For pcd="A", msg="B", msg1="C", msg2="D" the body becomes "C\nD".
            if (messageData.containsKey("pcd")) {
                body = messageData.get("pcd");
            }
            if (messageData.containsKey("msg")) {
                body = messageData.get("msg");
            }
            if (messageData.containsKey("bmsg")) {
                bigText = messageData.get("bmsg");
            }
            if (messageData.containsKey("msg1")) {
                body = messageData.get("msg1");
                // "msg2" is used only when "msg1" is present.
                if (messageData.containsKey("msg2")) {
                    body += "\n" + messageData.get("msg2");
                }
            }
            if (messageData.containsKey("pm")) {
                parsePlayDownload();
            }
            if (messageData.containsKey("iul")) {
                imageUrl = messageData.get("iul");
            }
            if (messageData.containsKey("bul")) {
                bigImageUrl = messageData.get("bul");
            }
            if (messageData.containsKey("shul")) {
                shareUrl = messageData.get("shul");
            }
            if (messageData.containsKey("tsh")) {
                parseShowShare();
            }
            if (messageData.containsKey("sac")) {
                parseShowClose();
            }
            if (messageData.containsKey("pt")) {
                String type = messageData.get("pt");
            }

            // A "dl" value becomes the tap intent unless it is a store link to a different package
            // that is already installed.
            if (messageData.containsKey("dl")) {
                deepLink = messageData.get("dl");
                boolean skip = false;
                if (deepLink.contains("market:") || deepLink.contains("https://play.google.com/store/apps/details?id=")) {
                    String pkg = deepLink.substring(deepLink.indexOf("?id=") + 4, deepLink.length());
                    if (pkg.contains("&"))
                        pkg = pkg.replace(deepLink.substring(deepLink.indexOf("&"), deepLink.length()), "");
                    // do not promote another app that is already installed
                    if (!pkg.equalsIgnoreCase(getApplicationContext().getPackageName()) && InstalledAppsUtil.getInstalledPackageNames(getApplicationContext(), true).contains(pkg)) {
                        skip = true;
                    }
                }
                // Returning here means no intent is built and no notification is shown for this
                // message.
                if (skip) {
                    return;
                }
                Uri parsedDeepLink = Uri.parse(deepLink);
                // A deep link opens through a VIEW intent on the parsed URI.
                pendingIntentTemplate = new Intent(Intent.ACTION_VIEW, parsedDeepLink);
            } else {
                // Without "dl", a tap starts the app through its own launch intent.
                pendingIntentTemplate = getApplicationContext().getPackageManager().getLaunchIntentForPackage(getApplicationContext().getPackageName());
                String title = this.title + notificationId;
            }

            // Fields are still parsed for a message flagged with "ibg", but nothing is posted.
            if (!inBackground) {
                showNotificationMessage(getApplicationContext());
            }
        }
    }
}

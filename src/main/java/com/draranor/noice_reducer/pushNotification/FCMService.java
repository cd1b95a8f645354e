/*
 * Receives Firebase Cloud Messaging messages and turns those with a notification payload into a
 * local notification on the "app_promotion" channel. onMessageReceived passes the title, body,
 * image URL and data map to sendNotification2. That method makes sure the channel exists and, if
 * an image URL is given, downloads the image on a background AsyncTask before calling
 * showNotification from the main-thread callback. showNotification builds the tap intent from the
 * data map through buildContentIntent and posts under one fixed id. New tokens are only logged.
 */
package com.draranor.noice_reducer.pushNotification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.draranor.noice_reducer.R;
import com.draranor.noice_reducer.activities.NavigationActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class FCMService extends FirebaseMessagingService {


    /**
     * Creating a channel whose id already exists changes nothing but its name and description, so
     * this can run before every notification. Below API 26 there are no channels and the builder's
     * channel id is ignored.
     */
    private void createNotificationChannel() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel, but only on API 26+
            CharSequence name = "promotion";
            String description = "This channel receive notification about app promotion";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // This id must equal the channel id passed to NotificationCompat.Builder in
            // showNotification.
            NotificationChannel channel = new NotificationChannel("app_promotion", name, importance);
            channel.setDescription(description);
            // Register the channel with the system
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null)
                notificationManager.createNotificationChannel(channel);
        }
    }

    private void sendNotification2(String title, String messageBody, Uri image, Map<String,String> messageData) {
        createNotificationChannel();
        Log.d("FCMService", "sendNotification() called with: title = [" + title + "], messageBody = [" + messageBody + "]"
        + "data= [" + messageData + " ]");

        // With an image, the notification is posted later, once the download finishes. A failed
        // download yields null, and the notification is then posted without a picture.
        if (image != null) {
            new BitmapDownloadTask(bitmap -> {
                showNotification(title, messageBody, bitmap, messageData);
            }).execute(image.toString());
        } else {
            showNotification(title, messageBody, null, messageData);
        }

    }

    interface BitmapCallback {
        public void onBitmapLoaded(Bitmap bitmap);
    }

    /**
     * As an inner class, doInBackground runs off the main thread and onPostExecute hands the
     * result to the callback on the main thread.
     */
    class BitmapDownloadTask extends AsyncTask<String, Void, Bitmap> {

        private BitmapCallback callback;

        BitmapDownloadTask(BitmapCallback callback) {
            this.callback = callback;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // Any exception, including a missing URL argument, becomes a null bitmap instead of a
            // crash.
            try {
                return downloadBitmap(params[0]);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            callback.onBitmapLoaded(bitmap);
        }

        public Bitmap downloadBitmap(String url) {
            HttpURLConnection connection = null;
            try {
                URL toDow = new URL(url);
                connection = (HttpURLConnection) toDow.openConnection();
                connection.setDoInput(true);
                connection.connect();
                try (InputStream in = connection.getInputStream()) {
                    // decodeStream returns null when the bytes are not a decodable image, and that
                    // null also reaches the callback.
                    return BitmapFactory.decodeStream(in);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (connection != null) connection.disconnect();
            }
            return null;
        }
    }
    /**
     * With an "app_url" entry, a tap opens that URI with ACTION_VIEW. Otherwise it launches
     * NavigationActivity as a launcher entry in a new task. In both cases every data entry is
     * copied as a string extra, e.g. {"promo": "x"} gives a NavigationActivity intent with extra
     * promo = "x".
     */
    public Intent buildContentIntent(Context context, Map<String, String> messageData) {
        Intent intent = null;
        String appPackage = messageData.get("app_url");
        if (appPackage != null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appPackage));
        } else {
            intent = new Intent(context, NavigationActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
        }
        for (String key: messageData.keySet()) {
            intent.putExtra(key, messageData.get(key));
        }
        return intent;
    }
    public void showNotification(String title, String messageBody, Bitmap image,
                                 Map<String, String> messageData) {

        // A fixed id means each new message replaces the notification still showing from the
        // previous one.
        int notificationId = 101;
        int requestCode = 0;
        Intent notificationIntent =
                buildContentIntent(this,messageData);
        // FLAG_ONE_SHOT lets the pending intent fire once. FLAG_IMMUTABLE keeps its extras from
        // being altered by the sender.
        PendingIntent contentIntent =
                PendingIntent.getActivity(
                        getApplicationContext(), requestCode, notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        int mipmapIcon = R.mipmap.ic_launcher;

        NotificationCompat.BigTextStyle bigText;
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this, "app_promotion");
        builder.setSmallIcon(mipmapIcon);
        builder.setContentTitle(title);
        builder.setLargeIcon(image);
        builder.setContentText(messageBody);
        // 0 equals NotificationCompat.PRIORITY_DEFAULT, which only matters below API 26, where
        // channel importance doesn't apply.
        builder.setPriority(0);
        builder.setContentIntent(contentIntent);

        bigText= new NotificationCompat.BigTextStyle();
        bigText.bigText(messageBody);
        // The big-text style lets long bodies expand. A builder holds one style, so this is
        // replaced below when an image is present.
        builder.setStyle(bigText);

        if (image != null) {
            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
            bigPictureStyle.bigPicture(image);
            // Hides the large icon while the notification is expanded, so only the big picture
            // shows.
            bigPictureStyle.bigLargeIcon((Bitmap) null);
            bigPictureStyle.setSummaryText(messageBody);
            builder.setStyle(bigPictureStyle);
        }


        builder.setAutoCancel(true);

        NotificationManagerCompat notificationManagerCompat =
                NotificationManagerCompat.from(this);
        notificationManagerCompat.notify(notificationId, builder.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.d("FCMService", "onMessageReceived: ");
        try{

            // Data-only messages, which have no notification payload, produce no notification
            // here.
            if (remoteMessage.getNotification() != null ) {
                sendNotification2(remoteMessage.getNotification().getTitle(),
                        remoteMessage.getNotification().getBody(),
                        remoteMessage.getNotification().getImageUrl(), remoteMessage.getData());
            }
        }catch (Exception ex){
        }
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Log.d("FCMService", "onNewToken: " + s);
    }
}

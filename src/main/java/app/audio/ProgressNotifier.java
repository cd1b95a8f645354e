/*
 * Wraps one NotificationCompat builder that shows a progress notification under the fixed id
 * AppConstants.buildCode. The constructor creates the channel on Android 8.0 and later and sets
 * the icon, a default title and a tap action that opens the given activity. After that, setTitle
 * changes the stored title, and updateNotification sets the text and posts or replaces the
 * notification. cancelAll removes that same id.
 */
package app.audio;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.draranor.noice_reducer.R;

import app.jalleria.AppConstants;

public class ProgressNotifier {
    private Context context;
    private String channelId;
    private NotificationCompat.Builder builder;
    private NotificationManagerCompat manager;
    private boolean hideWhenForeground;
    private String tag = "_Notifier";

    /**
     * The notification is prepared here but not posted; nothing appears until updateNotification
     * is called.
     */
    public ProgressNotifier(Context context, String channelId, boolean hideWhenForeground, Class notificationTapActivity, int icon) {
        this.context = context;
        this.hideWhenForeground = hideWhenForeground;
        this.channelId = channelId;
        builder = new NotificationCompat.Builder(context, channelId);
        manager = NotificationManagerCompat.from(this.context);
        showNotification(notificationTapActivity, icon);
    }

    private void createChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getString(R.string.channel_name);
            String description = context.getString(R.string.channel_description);

            NotificationChannel channel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(description);
            // Sound is turned off on the channel as well as on the builder.
            channel.setSound(null, null);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public void showNotification(Class notificationTapActivity, int icon) {
        createChannel();
        Intent intent = new Intent(context, notificationTapActivity);
        // CLEAR_TOP with SINGLE_TOP brings an existing instance of the activity forward instead of
        // stacking a new one, and MAIN with LAUNCHER makes the tap look like a launcher start.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        PendingIntent pendingIntent;
        // FLAG_IMMUTABLE exists only from API 23, so older versions use FLAG_UPDATE_CURRENT alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent =
                    PendingIntent.getActivity(context, 0, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent =
                    PendingIntent.getActivity(context, 0, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // setAutoCancel makes a tap dismiss the notification; the title set here remains until
        // setTitle replaces it.
        builder
                .setSmallIcon(icon)
                .setContentTitle("Recording Audio..")
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setSound(null)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
    }


    /**
     * Cancels only the id that updateNotification posts under; any exception is logged and not
     * rethrown.
     */
    public void cancelAll() {

        try {

            manager.cancel(AppConstants.buildCode);
        } catch (Exception e) {
            Log.d(tag, "cancelAllNotification: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public void setTitle(String title) {
        builder.setContentTitle(title);
    }

    /**
     * Each call rebuilds and reposts under the same id, so it replaces the previous notification,
     * and posting errors are printed and ignored. The hideWhenForeground argument only appears in
     * the log output.
     */
    public void updateNotification(String msg, boolean hideWhenForeground) {
        Log.d(tag, "updateContentTextAndShowNotification method called");
        Log.d(tag, "msg: \n" + msg +
                "\n hideWhenForeground:" + hideWhenForeground + " isForeGround: " + JalleRiaHelper.isFlagEnabled(context));

        builder.setContentText(msg);

        try {
            manager.notify(AppConstants.buildCode, builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(tag, "notified!");
    }
}

/*
 * Handles taps on notification action buttons. It dismisses the notification whose id came in the
 * intent, then either reopens an activity intent carried inside the broadcast or opens a share
 * chooser for the supplied text. An intent with a null or empty action does nothing, not even the
 * dismissal.
 */
package com.draranor.noice_reducer.pushNotification;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationManagerCompat;

import com.draranor.noice_reducer.R;

public class ButtonReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
         // If the extra is missing, the id falls back to 0, so the receiver cancels notification
         // id 0.
         int notificationId = intent.getIntExtra("NOTIFICATION_ID",0);
        String action = intent.getAction();
        if(action!=null && action.length()>0){
            NotificationManagerCompat manager = NotificationManagerCompat.from(context.getApplicationContext());
            manager.cancel(notificationId);
            // Action names match case-insensitively. Any other non-empty action only dismisses the
            // notification.
            if(action.equalsIgnoreCase("OPEN_ACTION")){
                Intent previousActivity = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                if (previousActivity != null) {
                    ComponentName target = previousActivity.resolveActivity(context.getPackageManager());
                    // The nested intent is started only if it resolves to an activity in this
                    // app's own package. Unresolvable or foreign targets are dropped without a
                    // launch.
                    if (target != null && context.getPackageName().equals(target.getPackageName())) {
                        previousActivity.setComponent(target);
                        // Pins the resolved component and clears every URI grant flag, so
                        // launching it passes no URI permissions along.
                        previousActivity.setFlags(previousActivity.getFlags()
                                & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                        context.startActivity(previousActivity);
                    }
                }
            }else if(action.equalsIgnoreCase("SHARE_ACTION")){
                Intent intent1 = new Intent(Intent.ACTION_SEND);
                intent1.setType("text/plain");
                intent1.putExtra(Intent.EXTRA_TEXT, intent.getStringExtra("SHARE_DATA"));
                // A receiver is no activity: the chooser needs a task of its own.
                context.startActivity(Intent.createChooser(intent1, context.getResources().getString(R.string.share_using)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }

    }
}

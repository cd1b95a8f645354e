/*
 * Opens DeepLinkActivity with the given link as its data URI.
 */
package app.jalleria;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.draranor.noice_reducer.activities.DeepLinkActivity;

public class DeepLinkLauncher {
    public static void openDeepLink(Activity activity, String link){
        Intent intent = new Intent(activity, DeepLinkActivity.class);
        // CLEAR_TOP together with SINGLE_TOP reuses an instance already on the task stack, which
        // then receives the intent in onNewIntent instead of a new instance being created.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setData(Uri.parse(link));
        activity.startActivity(intent);
    }
}

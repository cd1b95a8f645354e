package app.notification;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

/**
 * Keeps the host screen on while a job's progress dialog is up, so the device does not go to sleep
 * in the middle of a long denoise or save. hold and release pair up with showing and hiding the
 * dialog; both may be called repeatedly, and do nothing when the context is not an Activity.
 */
public class ProcessNotifier {
    private final Context context;
    private boolean held;

    public ProcessNotifier(Context context) {
        this.context = context;
    }

    public void hold() {
        if (!held && context instanceof Activity) {
            ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            held = true;
        }
    }

    public void release() {
        if (held && context instanceof Activity) {
            ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        held = false;
    }
}

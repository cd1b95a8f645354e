/*
 * Static entry points that pass a Task to PlayerHelperSupport to wrap it with a callback, with a
 * keyed receiver callback, or alone; defaultValue returns the inherited base value.
 */
package app.player.util;

import callbacks.Callback;
import callbacks.ReceiverCallback;
import tasks.Task;

public final class PlayerHelper extends PlayerHelperBase {
    public static Task wrapFirst(Callback s, Task projOriginal) {
       return PlayerHelperSupport.wrapCallback(s, projOriginal);
    }

    public static Task wrapWithKey(ReceiverCallback s, Object key, Task projOriginal) {
        return PlayerHelperSupport.wrapReceiverCallback(s, key, projOriginal);
    }

    public static Task wrapSingle(Task t) {
        return PlayerHelperSupport.wrapTask(t);
    }

    public static Object defaultValue() {
        return getBaseValue();
    }
}

/*
 * Lazily created Editable.Factory singleton. It builds editables with emoji2's SpannableBuilder
 * when the platform's DynamicLayout change-watcher class can be loaded by reflection, and plain
 * editables otherwise. getInstance uses double-checked locking on a static lock, and the
 * constructor performs the class lookup.
 */
package text.emoji;

import android.annotation.SuppressLint;
import android.text.Editable;

import androidx.emoji2.text.SpannableBuilder;

final class EmojiEditableFactory extends Editable.Factory {
    private static final java.lang.Object lock;
    private static volatile Editable.Factory instance;
    private static Class<?> dynamicLayoutWatcherClass;

    @SuppressLint("PrivateApi")
    private EmojiEditableFactory() {
        super();
        try {
            // The class is loaded without initializing it. Any failure is swallowed, which leaves
            // the field null so newEditable falls back to the default factory.
            dynamicLayoutWatcherClass = Class.forName(
                    "android.text.DynamicLayout$ChangeWatcher", false,
                    EmojiEditableFactory.class.getClassLoader());
        } catch (java.lang.Throwable t) {
        }
    }

    /**
     * Because the field is volatile, a thread that sees a non-null instance outside the lock sees
     * a fully constructed object.
     */
    public static Editable.Factory getInstance() {
        if (
                instance == null) {
            final java.lang.Object localLock = lock;
            synchronized (localLock) {
                if (
                        instance == null) {
                    instance = new EmojiEditableFactory();
                }
            }
        }
        return instance;
    }

    @Override
    public Editable newEditable(java.lang.CharSequence source) {
        if (dynamicLayoutWatcherClass != null) {
            return SpannableBuilder.create(dynamicLayoutWatcherClass, source);
        }
        return super.newEditable(source);
    }

    static {
        // The static initializer sets the lock before any getInstance call can use it.
        lock = new java.lang.Object();
    }
}

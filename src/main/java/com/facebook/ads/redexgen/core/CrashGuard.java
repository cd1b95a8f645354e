package com.facebook.ads.redexgen.core;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Once code of a class has thrown, that class is disabled: isDisabled answers true for its objects
 * from then on, and the throwable goes to ErrorReporter.
 */
public final class CrashGuard {
    private static final Set<Class<?>> disabled = Collections.newSetFromMap(new ConcurrentHashMap<>());

    private CrashGuard() {
    }

    public static boolean isDisabled(Object owner) {
        return disabled.contains(owner.getClass());
    }

    public static void handleThrowable(Throwable throwable, Object owner) {
        disabled.add(owner.getClass());
        ErrorReporter.report(throwable);
    }
}

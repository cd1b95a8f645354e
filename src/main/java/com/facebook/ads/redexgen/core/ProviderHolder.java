/*
 * Holds one process-wide, replaceable ErrorHandler in an AtomicReference, so setProvider and
 * getProvider need no locking. While none is set, getProvider returns a new DefaultErrorHandler.
 * That default is never stored, so each such call builds a fresh one.
 */
package com.facebook.ads.redexgen.core;

import java.util.concurrent.atomic.AtomicReference;

public final class ProviderHolder {
    public static String[] stringTable;
    public static final AtomicReference<ErrorHandler> provider;

    public static void initStringTable() {
        stringTable = new String[]{"", "", "", "", "", "", "", ""};
    }

    static {
        initStringTable();
        provider = new AtomicReference<>(null);
    }

    public static ErrorHandler getProvider() {
        ErrorHandler errorHandler = provider.get();
        if (stringTable[5].charAt(26) != '0') {
            throw new RuntimeException();
        }
        stringTable[7] = "";
        stringTable[4] = "";
        if (errorHandler == null) {
            return new DefaultErrorHandler();
        }
        return errorHandler;
    }

    public static void setProvider(ErrorHandler errorHandler) {
        // Passing null brings back the fallback to a fresh DefaultErrorHandler.
        provider.set(errorHandler);
    }
}

package com.facebook.ads.redexgen.core;

/**
 * Hands a caught throwable to the ErrorHandler that ProviderHolder provides.
 */
public final class ErrorReporter {
    private ErrorReporter() {
    }

    public static void report(Throwable throwable) {
        ProviderHolder.getProvider().handle(throwable);
    }
}

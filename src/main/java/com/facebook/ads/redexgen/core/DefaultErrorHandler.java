package com.facebook.ads.redexgen.core;

/**
 * Used while no other ErrorHandler is set: prints the stack trace.
 */
public final class DefaultErrorHandler implements ErrorHandler {
    @Override
    public void handle(Throwable throwable) {
        throwable.printStackTrace();
    }
}

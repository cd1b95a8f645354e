package com.facebook.ads.redexgen.core;

/**
 * Receives the throwables the SDK's internals catch; ProviderHolder holds the one in use.
 */
public interface ErrorHandler {
    void handle(Throwable throwable);
}

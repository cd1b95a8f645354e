package com.facebook.ads.redexgen.core;

/**
 * Listener a SourceInfo may hold.
 */
public interface SourceInfoListener {
}

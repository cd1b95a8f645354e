package com.facebook.ads.redexgen.core;

/**
 * Which table of android.provider.Settings a SystemSettingEntry reads.
 */
public enum SettingScope {
    SYSTEM,
    SECURE,
    GLOBAL
}

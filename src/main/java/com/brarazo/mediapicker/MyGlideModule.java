package com.brarazo.mediapicker;

import android.content.Context;
import android.util.Log;

/**
 * Extends a base class from the Glide library's package.
 */
@com.bumptech.glide.annotation.GlideModule
public class MyGlideModule extends com.bumptech.glide.module.AppGlideModule {
    @Override
    public void applyOptions(Context context, com.bumptech.glide.GlideBuilder builder) {
        // Every call sets the same fixed log level on the builder.
        builder.setLogLevel(Log.ERROR);
    }
}

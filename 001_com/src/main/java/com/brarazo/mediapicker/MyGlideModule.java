package com.brarazo.mediapicker;

import android.content.Context;

/**
 * Extends a base class from the Glide library's package.
 */
public class MyGlideModule extends com.bumptech.glide.l.a {
    @Override
    public void b(Context context, com.bumptech.glide.c builder) {
        // Every call passes the same fixed value, 6, to the builder.
        builder.b(6);
    }
}

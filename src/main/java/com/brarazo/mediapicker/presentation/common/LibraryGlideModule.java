package com.brarazo.mediapicker.presentation.common;

import com.bumptech.glide.module.AppGlideModule;

/**
 * GlideModule for library.
 */
public class LibraryGlideModule extends AppGlideModule {
}

package com.brarazo.mediapicker.presentation.common;

import com.bumptech.glide.l.a;

/**
 * GlideModule for library.
 */
public class LibraryGlideModule extends a {
}

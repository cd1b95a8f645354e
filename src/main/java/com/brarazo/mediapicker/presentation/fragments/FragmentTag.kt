/*
 * Enum values that serve as tags naming the media picker's fragments, one value per tag.
 */
package com.brarazo.mediapicker.presentation.fragments

enum class FragmentTag {
    MEDIA_PICKER_FRAGMENTS,
    SEARCH_FRAGMENT_TAG,
    FOLDER_FRAGMENT_TAG,
    MEDIA_LIST_FRAGMENT_TAG,
    MEDIA_PICKER_FRAGMENT_TAG
}

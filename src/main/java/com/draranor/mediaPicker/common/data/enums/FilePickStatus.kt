/*
 * Names the three outcomes a file pick can end with.
 */
package com.draranor.mediaPicker.common.data.enums

enum class FilePickStatus { SUCCESS, PREMIUM_FEATURE, UNSUPPORTED_FILE }

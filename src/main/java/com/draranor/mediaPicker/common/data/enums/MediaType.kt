/*
 * Media kinds whose type strings are read from b_2.a() once, when the enum loads.
 */
package com.draranor.mediaPicker.common.data.enums

import W5.b_2

enum class MediaType(val type: String) {
    VIDEO(b_2.a().M()),
    AUDIO(b_2.a().b()),
    PHOTO(b_2.a().B())
}

/*
 * Each media kind takes its type string from a call on b_2.a() at enum load.
 */
package com.draranor.mediaPicker.data.enums

import n7.b_2

enum class MediaType(val type: String) {
    VIDEO(b_2.a().L()),
    AUDIO(b_2.a().b()),
    PHOTO(b_2.a().C())
}

/*
 * Six sort choices, each with a title read from b_2.a() once, when the enum loads.
 */
package com.draranor.mediaPicker.common.data.enums

import W5.b_2

enum class SortMode(
    val title: String
) {
    NAME_A_TO_Z(b_2.a().v()),
    NAME_Z_TO_A(b_2.a().w()),
    LARGEST_FIRST(b_2.a().p()),
    SMALLEST_FIRST(b_2.a().J()),
    NEWEST_DATE_FIRST(b_2.a().x()),
    OLDEST_DATE_FIRST(b_2.a().A())
}

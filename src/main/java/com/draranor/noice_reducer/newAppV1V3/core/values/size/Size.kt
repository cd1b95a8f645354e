/*
 * Six named size steps, ordered largest to smallest, carrying no values.
 */
package com.draranor.noice_reducer.newAppV1V3.core.values.size

enum class Size {
    XXL,
    XL,
    LG,
    MD,
    SM,
    XS,
}

/*
 * Plain ordered size steps from XXL down to XS, carrying no values.
 */
package com.draranor.noise_reducer_v3.newAppV1V3.core.values.size

enum class Size {
    XXL,
    XL,
    LG,
    MD,
    SM,
    XS
}

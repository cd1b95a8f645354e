/*
 * Names a size scale from XXL down to XS, with no attached values.
 */
package com.draranor.compose_rating_module.common.core.values.size

enum class Size {
    XXL,
    XL,
    LG,
    MD,
    SM,
    XS
}

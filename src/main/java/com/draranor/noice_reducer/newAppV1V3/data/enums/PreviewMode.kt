/*
 * Preview choices: the original, or output enhanced with V1 or V3.
 */
package com.draranor.noice_reducer.newAppV1V3.data.enums

enum class PreviewMode {
    ORIGINAL,
    ENHANCED_V1,
    ENHANCED_V3,
}

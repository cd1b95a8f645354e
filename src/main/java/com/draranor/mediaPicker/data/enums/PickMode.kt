/*
 * Names three pick modes: single, batch single and batch multiple.
 */
package com.draranor.mediaPicker.data.enums

enum class PickMode {
    SINGLE,
    BATCH_SINGLE,
    BATCH_MULTIPLE
}

/*
 * Names three pick modes: single, and single or multiple in a batch.
 */
package com.draranor.mediaPicker.common.data.enums

enum class PickMode{
   SINGLE,
   BATCH_SINGLE,
   BATCH_MULTIPLE
}

/*
 * Lets a caller ask whether selection mode is active and end it.
 */
package app.mediapicker

interface SelectionCallback {
    fun isSelectionMode(): Boolean
    fun finishSelection()
}

/*
 * Declares the two results a picker reports back: confirm or cancel.
 */
package app.mediapicker

interface PickerCallback {
    fun onConfirm()
    fun onCancel()
}

/*
 * Serializable event carrying selection counts; all-selected means both counts are equal.
 */
package app.events

import java.io.Serializable

data class SelectionUpdateEvent(val total: Int, val selected: Int) : Serializable {
    fun isAllSelected() = total == selected
}

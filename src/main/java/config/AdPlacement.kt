package config

import com.brarazo.mediapicker.domain.enums.LayoutMode
import com.brarazo.mediapicker.domain.enums.SortMode
import com.brarazo.mediapicker.domain.enums.SortOrder

/**
 * The picker's list defaults (newest first, as a list) and where ad slots fall in a media list:
 * after every [AD_INTERVAL] items one slot, so positions 8, 17, 26 ... hold ads.
 */
object AdPlacement {
    private const val AD_INTERVAL = 8

    @JvmStatic
    fun defaultLayoutMode(): LayoutMode = LayoutMode.LIST

    @JvmStatic
    fun defaultSortMode(): SortMode = SortMode.BY_DATE_MODIFIED

    @JvmStatic
    fun defaultSortOrder(): SortOrder = SortOrder.DESC

    /** Whether the adapter position is an ad slot. */
    @JvmStatic
    fun isAdPosition(position: Int): Boolean = (position + 1) % (AD_INTERVAL + 1) == 0

    /** The index in the item list for an adapter position that is not an ad slot. */
    @JvmStatic
    fun dataPosition(position: Int): Int = position - (position + 1) / (AD_INTERVAL + 1)

    /** Rows for [itemCount] items with their ad slots. */
    @JvmStatic
    fun totalCount(itemCount: Int): Int = itemCount + itemCount / AD_INTERVAL
}

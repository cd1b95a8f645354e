/*
 * Adapter for the media picker that shows MediaModel items as grid cells or list rows and can
 * interleave ad slots placed by AdPlacement. A change to any display setting or to the item list
 * triggers a full refresh. When ads are on, positions are mapped through AdPlacement:
 * getItemViewType marks ad slots and getItem turns a view position into a data index.
 * onCreateViewHolder picks the binding by view type. Bound holders receive the shared selection
 * LiveData, the lifecycle owner and the Callback so they can track selection and report clicks.
 */
package app.mediapicker.ui

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.RecyclerView
import config.AdPlacement
import app.databinding.ItemListBinding
import app.databinding.ItemMediaGridBinding
import app.databinding.ViewEmptyBinding
import com.brarazo.mediapicker.domain.enums.LayoutMode
import evbetix.MediaModel

@SuppressLint("NotifyDataSetChanged")
class MediaAdapter(
    private val selectedFile: LiveData<MutableList<MediaModel>>,
    private val lifecycleOwner: LifecycleOwner,
    private val callback: Callback,
) : RecyclerView.Adapter<BaseViewHolder>() {
    /**
     * Only setItems notifies the RecyclerView, so other changes to this list are not shown until
     * some refresh happens.
     */
    val items: MutableList<MediaModel> = mutableListOf()

    private var layoutInflater: LayoutInflater? = null
    private var adsEnabled = false
    private var showMoreButton = false
    private var layoutMode: LayoutMode = AdPlacement.defaultLayoutMode()
    private var showCheckIcon: Boolean = true

    fun setAdsEnabled(enabled: Boolean) {
        this.adsEnabled = enabled
        notifyDataSetChanged()
    }

    fun setShowMoreButton(showMoreButton: Boolean) {
        this.showMoreButton = showMoreButton
        notifyDataSetChanged()
    }

    fun setLayoutMode(value: LayoutMode) {
        this.layoutMode = value
        notifyDataSetChanged()
    }

    fun setShowCheckIcon(showCheckIcon: Boolean) {
        this.showCheckIcon = showCheckIcon
        notifyDataSetChanged()
    }

    /**
     * With ads on, AdPlacement.totalCount gives the row count including ad slots for the given
     * number of items; otherwise each row is one item.
     */
    override fun getItemCount(): Int {
        return if (adsEnabled) {
            AdPlacement.totalCount(items.size)
        } else {
            items.size
        }
    }

    fun setItems(list: List<MediaModel>?) {
        items.clear()
        if (list != null) {
            items.addAll(list)
        }
        notifyDataSetChanged()
    }

    // Ad slots have no backing item.
    private fun getItem(position: Int, viewType: Int): MediaModel? {
        if (viewType == AD_TYPE) {
            return null
        }
        val dataPosition = if (adsEnabled) {
            AdPlacement.dataPosition(position)
        } else {
            position
        }

        return items[dataPosition]
    }

    /**
     * Ad slots take precedence over layout mode, and all item rows share one type chosen by
     * layoutMode, so after setLayoutMode every item row needs a holder of the other kind.
     */
    override fun getItemViewType(position: Int): Int {
        if (adsEnabled && AdPlacement.isAdPosition(position)) {
            return AD_TYPE
        }

        return if (layoutMode == LayoutMode.GRID) {
            GRID_TYPE
        } else {
            LIST_TYPE
        }
    }

    /**
     * AdViewHolder matches neither branch and stays unbound; the non-null assertions rely on grid
     * and list holders never sitting at an ad position.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        if (holder is GridItemViewHolder) {
            val mediaModel = getItem(position, GRID_TYPE)!!
            holder.bind(
                selectedFile,
                lifecycleOwner,
                callback,
                mediaModel,
                showCheckIcon,
                showMoreButton
            )
        } else if (holder is ListItemViewHolder) {
            val mediaModel = getItem(position, LIST_TYPE)!!
            holder.bind(
                selectedFile,
                lifecycleOwner,
                callback,
                mediaModel,
                showCheckIcon,
                showMoreButton
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // The inflater comes from the first parent's context and is reused afterwards.
        layoutInflater = layoutInflater ?: LayoutInflater.from(parent.context)

        return when (viewType) {
            LIST_TYPE -> {
                val binding = ItemListBinding.inflate(
                    layoutInflater!!,
                    parent,
                    false
                )
                ListItemViewHolder(binding)
            }

            GRID_TYPE -> {
                val binding = ItemMediaGridBinding.inflate(
                    layoutInflater!!,
                    parent,
                    false
                )
                GridItemViewHolder(binding)
            }

            else -> {
                // Any type other than list or grid, which here means AD_TYPE, gets an empty view.
                val binding = ViewEmptyBinding.inflate(
                    layoutInflater!!,
                    parent,
                    false
                )
                AdViewHolder(binding)
            }
        }
    }

    /**
     * Clearing the Glide request stops a late thumbnail load from landing in a reused view.
     */
    override fun onViewRecycled(holder: BaseViewHolder) {
        super.onViewRecycled(holder)

        if (holder is GridItemViewHolder) {
            holder.recycle()
        } else if (holder is ListItemViewHolder) {
            holder.recycle()
        }
    }

    /**
     * The long-click and menu results are returned to the view listeners and tell them whether the
     * event was consumed.
     */
    interface Callback {
        fun onItemClick(mediaModel: MediaModel)
        fun onItemLongClick(mediaModel: MediaModel): Boolean
        fun onMenuItemClick(mediaModel: MediaModel, menuItem: MenuItem): Boolean
    }

    companion object {
        private const val LIST_TYPE = 0
        private const val GRID_TYPE = 1
        private const val AD_TYPE = 2
    }
}

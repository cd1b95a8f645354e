/*
 * Fills one grid cell for a MediaModel and keeps its check mark in step with a shared LiveData
 * list of selected files. bind first detaches the observer left from the holder's previous item,
 * then observes the selection list for the new item and sets the visibility of the check and more
 * controls. It then picks the duration text and placeholder by media kind, loads the thumbnail
 * with Glide, and wires clicks to the adapter's Callback. recycle clears the Glide request when
 * the adapter recycles the view.
 */
package app.mediapicker.ui

import android.net.Uri
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import app.databinding.ItemMediaGridBinding
import com.bumptech.glide.Glide
import evbetix.AudioModel
import evbetix.MediaModel
import evbetix.VideoModel
import com.draranor.noice_reducer.R
import utils.FormatUtils

class GridItemViewHolder(private val binding: ItemMediaGridBinding) : BaseViewHolder(binding.root) {

    /**
     * The LiveData and observer from the last bind, kept so the next bind can detach them; without
     * this an old observer would keep repainting the cell for the item it showed before.
     */
    private var observedFiles: LiveData<MutableList<MediaModel>>? = null
    private var selectionObserver: Observer<MutableList<MediaModel>>? = null

    /**
     * Matches by uri rather than object identity, so an equal copy in the list still counts as
     * selected; an empty list unchecks the cell, and a selected thumbnail is dimmed to 0.4 alpha.
     */
    private fun updateSelection(mediaModel: MediaModel, items: List<MediaModel>) {
        val selectedItem = items.firstOrNull { it.uri == mediaModel.uri }
        mediaModel.selected = selectedItem != null

        val resIcon = if (mediaModel.selected) {
            R.drawable.nc_checked
        } else {
            R.drawable.nc_unchecked
        }

        binding.checkIcon.setImageResource(resIcon)
        binding.thumbnail.alpha = if (mediaModel.selected) 0.4f else 1f
    }

    private fun onItemClick(callback: MediaAdapter.Callback, mediaModel: MediaModel, v: View) {
        callback.onItemClick(mediaModel)
    }

    private fun onItemLongClick(
        callback: MediaAdapter.Callback,
        mediaModel: MediaModel,
        v: View
    ): Boolean {
        return callback.onItemLongClick(mediaModel)
    }

    private fun onMoreClick(mediaModel: MediaModel, callback: MediaAdapter.Callback, v: View) {
        showMoreMenu(binding.more, mediaModel, callback)
    }

    fun bind(
        selectedFiles: LiveData<MutableList<MediaModel>>,
        lifecycleOwner: LifecycleOwner,
        callback: MediaAdapter.Callback,
        item: MediaModel,
        showCheckIcon: Boolean,
        showMoreButton: Boolean
    ) {
        // Removal comes before observing again because LiveData can deliver the current list as
        // soon as the owner is active, and a stale observer would overwrite the check icon with
        // the old item's state.
        observedFiles?.let { old -> selectionObserver?.let { old.removeObserver(it) } }
        val observer = Observer<MutableList<MediaModel>> { updateSelection(item, it) }
        selectedFiles.observe(lifecycleOwner, observer)
        observedFiles = selectedFiles
        selectionObserver = observer
        FormatUtils.setVisible(binding.checkIcon, showCheckIcon)
        FormatUtils.setVisible(binding.more, showMoreButton)

        // Video and audio show a formatted duration; other kinds hide nameText so a reused cell
        // does not show a duration left from its last item.
        when (item) {
            is VideoModel -> {
                binding.nameText.text = FormatUtils.formatDuration(item.duration)
                binding.nameText.visibility = View.VISIBLE
                try {
                    Glide.with(binding.thumbnail)
                        .load(Uri.parse(item.uri))
                        .centerCrop()
                        .placeholder(R.drawable.nc_video)
                        .into(binding.thumbnail)
                } catch (e: Exception) {
                    // Thumbnail loading errors are ignored.
                }
            }

            is AudioModel -> {
                binding.nameText.text = FormatUtils.formatDuration(item.duration)
                binding.nameText.visibility = View.VISIBLE
                try {
                    Glide.with(binding.thumbnail)
                        .load(Uri.parse(item.uri))
                        .centerCrop()
                        .placeholder(R.drawable.nc_audio)
                        .into(binding.thumbnail)
                } catch (e: Exception) {
                    // Thumbnail loading errors are ignored.
                }
            }

            else -> {
                binding.nameText.visibility = View.GONE
                try {
                    Glide.with(binding.thumbnail)
                        .load(Uri.parse(item.uri))
                        .centerCrop()
                        .placeholder(R.drawable.nc_file)
                        .into(binding.thumbnail)
                } catch (e: Exception) {
                    // Thumbnail loading errors are ignored.
                }
            }
        }

        binding.dateText.text = FormatUtils.formatSize(item.size)

        // Each listener captures this bind's item and callback, so every rebind replaces the
        // previous listeners.
        binding.thumbnail.setOnClickListener { v: View -> onItemClick(callback, item, v) }
        binding.thumbnail.setOnLongClickListener { v: View -> onItemLongClick(callback, item, v) }
        binding.more.setOnClickListener { v: View -> onMoreClick(item, callback, v) }
    }

    fun recycle() {
        Glide.with(binding.thumbnail).clear(binding.thumbnail)
    }
}

/*
 * Fills one list row for a MediaModel with title, size, duration and thumbnail, and keeps its
 * check mark in step with a shared LiveData list of selected files. Each bind detaches the
 * observer stored from the previous bind before attaching a new one for the current item. It then
 * sets the optional check and more controls and chooses the duration visibility and Glide
 * placeholder by media kind. Row clicks and more-button clicks go to the adapter's Callback.
 * recycle cancels the Glide load when the row is recycled.
 */
package app.mediapicker.ui

import android.net.Uri
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import app.databinding.ItemListBinding
import com.bumptech.glide.Glide
import evbetix.AudioModel
import evbetix.MediaModel
import evbetix.VideoModel
import com.draranor.noice_reducer.R
import utils.FormatUtils

class ListItemViewHolder(private val binding: ItemListBinding) : BaseViewHolder(binding.root) {
    /**
     * Remembered from the last bind so the next bind can detach exactly that pair; otherwise a
     * rebound row would keep updating for an earlier item.
     */
    private var observedFiles: LiveData<MutableList<MediaModel>>? = null
    private var selectionObserver: Observer<MutableList<MediaModel>>? = null
    /**
     * Looks the item up by uri in the current selection, so an empty list simply unchecks it; the
     * result is written back into the model and shown as the check icon, plus 0.4 alpha on a
     * selected thumbnail.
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
        // Detach first: observe may deliver the current list at once, and the old observer would
        // otherwise still repaint this row for its earlier item.
        selectionObserver?.let { observedFiles?.removeObserver(it) }
        val observer = Observer<MutableList<MediaModel>> { updateSelection(item, it) }
        observedFiles = selectedFiles
        selectionObserver = observer
        selectedFiles.observe(lifecycleOwner, observer)
        FormatUtils.setVisible(binding.checkIcon, showCheckIcon)
        FormatUtils.setVisible(binding.more, showMoreButton)

        binding.titleText.text = item.title
        // Video and audio rows show the formatted duration; other kinds hide durationText so a
        // reused row does not show a stale value.
        when (item) {
            is VideoModel -> {
                binding.durationText.text = FormatUtils.formatDuration(item.duration)
                binding.durationText.visibility = View.VISIBLE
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
                binding.durationText.text = FormatUtils.formatDuration(item.duration)
                binding.durationText.visibility = View.VISIBLE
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
                binding.durationText.visibility = View.GONE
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

        // The whole row takes click and long click, while the more button opens the overflow menu
        // anchored on itself.
        binding.container.setOnClickListener { v: View -> onItemClick(callback, item, v) }
        binding.container.setOnLongClickListener { v: View ->
            onItemLongClick(
                callback,
                item,
                v
            )
        }
        binding.more.setOnClickListener { v: View -> onMoreClick(item, callback, v) }
    }

    fun recycle() {
        Glide.with(binding.thumbnail).clear(binding.thumbnail)
    }
}

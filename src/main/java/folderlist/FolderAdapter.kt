/*
 * Shows each folder as one list row and opens that folder when the row is tapped. The base adapter
 * inflates rows through the supplied binding lambda and calls bindItem for each row. A tap goes
 * through the fragment's companion helper, because the fragment's open method is private.
 */
package folderlist

import android.view.LayoutInflater
import android.view.ViewGroup
import app.extensions.formatSize
import app.extensions.loadThumbnail
import app.mediapicker.ui.BaseBindingAdapter
import com.draranor.noice_reducer.R
import com.brarazo.mediapicker.databinding.NcItemFolderListBinding
import evbetix.FolderModel

class FolderAdapter(
    private val fragment: FolderListFragment,
    inflater: (LayoutInflater, ViewGroup, Boolean) -> NcItemFolderListBinding
) : BaseBindingAdapter<FolderModel, NcItemFolderListBinding>(inflater) {

    override fun bindItem(binding: NcItemFolderListBinding, item: FolderModel) {
        // The placeholder drawable is passed along with the folder's thumbnail.
        binding.thumb.loadThumbnail(item.thumb, R.drawable.thumbnail_placeholder)
        binding.durationText.text = item.title
        binding.titleText.text = item.fileCount.toString()
        // The raw size is turned into display text by the formatSize extension.
        binding.sizeText.text = item.size.formatSize()
        binding.root.setOnClickListener {
            // Each bind sets a new click listener, so a recycled row always opens the folder it
            // currently shows.
            FolderListFragment.openFolder(fragment, item)
        }
    }
}

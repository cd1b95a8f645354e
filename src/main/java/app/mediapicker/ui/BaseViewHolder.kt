/*
 * Base holder for media rows that can open an overflow popup for a MediaModel. showMoreMenu builds
 * a themed PopupMenu anchored to the given view and inflates the shared menu resource into it. It
 * forwards any picked entry, together with the row's model, to the adapter's Callback. The
 * callback's boolean result tells the popup whether the click was handled.
 */
package app.mediapicker.ui

import android.view.ContextThemeWrapper
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import evbetix.MediaModel
import com.draranor.noice_reducer.R

abstract class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private fun onMenuItemClickListener(
        callback: MediaAdapter.Callback,
        mediaModel: MediaModel,
        item: MenuItem
    ): Boolean {
        return callback.onMenuItemClick(mediaModel, item)
    }

    fun showMoreMenu(view: View, model: MediaModel, callback: MediaAdapter.Callback) {
        // Wrapping the context applies R.style.NcPopupTheme to this popup only.
        val contextWrapper = ContextThemeWrapper(view.context, R.style.NcPopupTheme)
        val popup = PopupMenu(contextWrapper, view)
        popup.menuInflater.inflate(R.menu.nc_more_menu, popup.menu)
        popup.setOnMenuItemClickListener { item: MenuItem ->
            onMenuItemClickListener(
                callback,
                model,
                item
            )
        }
        popup.show()
    }
}

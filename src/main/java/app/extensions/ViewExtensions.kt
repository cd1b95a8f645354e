package app.extensions

import android.net.Uri
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import utils.FormatUtils

fun View.show() {
    visibility = View.VISIBLE
}

fun Long.formatSize(): String = FormatUtils.formatSize(this)

/** Loads the thumbnail of a content URI or path into the view, with a placeholder until then. */
fun ImageView.loadThumbnail(source: String, placeholder: Int) {
    try {
        Glide.with(this).load(if (source.startsWith("/")) Uri.fromFile(java.io.File(source)) else Uri.parse(source)).centerCrop().placeholder(placeholder).into(this)
    } catch (e: Exception) {
        setImageResource(placeholder)
    }
}

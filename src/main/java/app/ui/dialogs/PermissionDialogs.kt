/*
 * Builds and shows blocking permission prompts from one shared layout and reports the user's
 * choice through PermissionCallback. Each function inflates the layout, fills its texts, creates a
 * non-cancelable AlertDialog and attaches the button click listeners only inside the show
 * listener. The dialog appears only when JalleRiaHelper.isContextAlive accepts the context. The
 * settings variant hides the deny row, so its one exit reports onAllowed.
 */
package app.ui.dialogs

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.audio.JalleRiaHelper
import com.draranor.noice_reducer.R

object PermissionDialogs {

    /**
     * Both dialogs dismiss themselves right after calling it, and a null callback still lets the
     * buttons close the dialog.
     */
    interface PermissionCallback {
        fun onAllowed()
        fun onDenied()
    }

    fun showPermissionDialog(
        context: Context,
        title: String,
        message: String,
        callback: PermissionCallback?
    ) {
        val dialogView =
            LayoutInflater.from(context).inflate(R.layout.permission_dialog, null, false)
        val dialogBuilder = AlertDialog.Builder(context, R.style.LargeWidthDialog)
        val tvContent = dialogView.findViewById<TextView>(R.id.tvContent)
        val tvTitle = dialogView.findViewById<TextView>(R.id.tvTitle)
        tvTitle?.setText(title)
        tvContent?.setText(message)
        dialogBuilder.setView(dialogView)
        dialogBuilder.setCancelable(false)
        val alertDialog = dialogBuilder.create()
        // The rows are looked up through the dialog once it is shown, so the listeners attach to
        // the views that setView actually installed.
        alertDialog.setOnShowListener { dialog ->
            val allowBtn = (dialog as AlertDialog).findViewById<LinearLayout>(R.id.llBtnAllow)
            val denyBtn = dialog.findViewById<LinearLayout>(R.id.llBtnDoNotAllow)
            allowBtn!!.setOnClickListener {
                callback?.onAllowed()
                alertDialog.dismiss()
            }
            denyBtn!!.setOnClickListener {
                callback?.onDenied()
                alertDialog.dismiss()
            }
        }
        // When this check fails, the dialog is built but never shown, and neither callback method
        // is ever invoked.
        if (JalleRiaHelper.isContextAlive(context, null)) {
            alertDialog.show()
        }
    }

    fun showSettingsDialog(
        context: Context,
        message: String,
        callback: PermissionCallback?
    ) {
        val dialogView =
            LayoutInflater.from(context).inflate(R.layout.permission_dialog, null, false)
        val dialogBuilder = AlertDialog.Builder(context, R.style.LargeWidthDialog)

        val tvContent = dialogView.findViewById<TextView>(R.id.tvContent)
        val tvTitle = dialogView.findViewById<TextView>(R.id.tvTitle)
        val tvAllow = dialogView.findViewById<TextView>(R.id.tvAllow)
        val llBtnAllow = dialogView.findViewById<LinearLayout>(R.id.llBtnAllow)
        val llBtnDoNotAllow = dialogView.findViewById<LinearLayout>(R.id.llBtnDoNotAllow)

        tvTitle?.setText(R.string.required_permission)
        tvContent?.setText(message)
        tvAllow?.setText(R.string.open_settings)

        // With the deny row gone, Open settings is the only visible button; the listener later set
        // on this row stays attached, but a gone view gets no taps.
        llBtnDoNotAllow?.visibility = View.GONE

        dialogBuilder.setView(dialogView)
        dialogBuilder.setCancelable(false)
        val alertDialog = dialogBuilder.create()
        alertDialog.setOnShowListener { dialog ->
            llBtnAllow!!.setOnClickListener {
                callback?.onAllowed()
                alertDialog.dismiss()
            }
            llBtnDoNotAllow!!.setOnClickListener {
                alertDialog.dismiss()
            }
        }
        if (JalleRiaHelper.isContextAlive(context, null)) {
            alertDialog.show()
        }
    }
}

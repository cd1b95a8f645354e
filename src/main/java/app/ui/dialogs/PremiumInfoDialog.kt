package app.ui.dialogs

import android.app.Dialog
import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.draranor.noice_reducer.R

/**
 * Blocking info dialog: back press and outside taps do not close it; only OK dismisses, after
 * notifying the listener. One recreated by the system (rotation, restore) has no listener.
 */
class PremiumInfoDialog(private val listener: DialogHelper.DialogCallback? = null) : DialogFragment() {

    private var okButton: TextView? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        val dialog = Dialog(requireContext(), R.style.LargeWidthDialog)
        dialog.setContentView(R.layout.layout_premium_user_info_dialog)
        this@PremiumInfoDialog.isCancelable = false
        dialog.setCanceledOnTouchOutside(false)
        bindViews(dialog)
        bindOkClick()
        return dialog
    }

    private fun bindOkClick() {
        okButton?.setOnClickListener {
            onOkClicked()
        }
    }

    private fun onOkClicked() {
        listener?.onPositive()
        dismiss()
    }

    private fun bindViews(dialog: Dialog) {
        // Null when the layout lacks tvOkay; then no click handler is set.
        okButton = dialog.findViewById(R.id.tvOkay)
    }

    companion object
}

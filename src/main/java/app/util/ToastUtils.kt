/*
 * Shows a toast with the given text and length for any caller holding a Context.
 */
package app.util

import android.content.Context
import android.widget.Toast

class ToastUtils {

    companion object {
        fun showToast(context: Context, message: String?, duration: Int) {
            Toast.makeText(context, message, duration).show()
        }
    }
}

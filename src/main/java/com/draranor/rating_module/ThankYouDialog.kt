/*
 * A plain Dialog with its own theme that shows the thank-you layout once it is created.
 */
package com.draranor.rating_module

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.draranor.noice_reducer.R

class ThankYouDialog(context: Context) :
    Dialog(context, R.style.ThankYouDialogTheme) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_thank_you)
    }
}

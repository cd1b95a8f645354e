package com.draranor.rating_module

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import res.LayoutIds
import res.StyleIds

/**
 * Dialog showing the thank-you layout with the thank-you theme.
 */
class ThankYouDialog(context: Context) :
    Dialog(context, StyleIds.THANK_YOU_THEME) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.THANK_YOU_LAYOUT)
    }
}

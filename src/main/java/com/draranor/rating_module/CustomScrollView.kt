/*
 * A first exception is never logged; only a failure of the retry reaches Log.e, and no exception
 * ever escapes onSizeChanged.
 */
package com.draranor.rating_module

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.widget.ScrollView

/**
 * ScrollView that retries a failed size change after clearing the activity's current focus.
 */

class CustomScrollView : ScrollView {
    private val TAG = "CustomScrollView"

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        try {
            super.onSizeChanged(w, h, oldw, oldh)
        } catch (e: Exception) {
            try {
                // The cast fails when the view's context is not an Activity, for example a wrapped
                // context; that failure lands in the inner catch and is logged, and the retry is
                // skipped.
                val activity = context as Activity
                activity.currentFocus?.clearFocus()
                super.onSizeChanged(w, h, oldw, oldh)
            } catch (ex: Exception) {
                Log.e(TAG, "onSizeChanged: ", ex)
            }
        }
    }
}

/*
 * Host hooks for custom options and rating views, rating changes and submitted feedback.
 */
package feedback

import android.view.View

interface FeedbackCallbacks {
    fun getOptions(): List<OptionsModel?>?
    fun getRatingView(state: Int): View?
    fun onRatingChanged(state: Int)
    fun submit(optionsModels: List<OptionsModel>, feedback: String, state: Int)
}

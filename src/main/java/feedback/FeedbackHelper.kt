/*
 * Supplies the dialog's default reason options and its rating image view. The order of the options
 * matters, because FeedbackDialog pairs them by index with its four checkboxes.
 */
package feedback

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.draranor.noice_reducer.R

object FeedbackHelper {

    /**
     * Each option pairs a fixed key with a localized label.
     */
    fun createOptions(context: Context) = arrayOf(
        OptionsModel("process_fail", context.getString(R.string.process_fail)),
        OptionsModel("low_quality", context.getString(R.string.low_quality)),
        OptionsModel("slow_compression", context.getString(R.string.slow_compression)),
        OptionsModel("poor_translation", context.getString(R.string.poor_translation))
    )

    /**
     * Inflates the rating layout and picks its image from state: 0 and 5 use em_1, 4 uses em_2,
     * and 1 to 3 or any other value use em_3.
     */
    @SuppressLint("InflateParams")
    fun createRatingView(context: Context?, state: Int): View {
        val ratingView = LayoutInflater.from(context).inflate(R.layout.view_rating_mode, null)

        val imageView = ratingView.findViewById<ImageView>(R.id.modeView)!!

        when (state) {
            0, 5 -> imageView.setImageResource(R.drawable.em_1)
            4 -> imageView.setImageResource(R.drawable.em_2)
            else -> imageView.setImageResource(R.drawable.em_3)
        }
        return ratingView
    }
}

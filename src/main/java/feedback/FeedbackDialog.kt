/*
 * Shows a five-star rating dialog with a rating image, four checkbox reasons and a free-text box.
 * onCreate binds the views, wires the star listeners, applies the option labels and starts at
 * rating 0. From then on setRating drives the star images, the rating image and whether the reason
 * panel is visible. The host configures the dialog through the chained setCallbacks and
 * setRatingTarget before showing it, because onCreate already reads callbacks. Submitting passes
 * the checked options, the typed text and the current rating to the callbacks.
 */
package feedback

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.LayoutDirection
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.text.TextUtilsCompat
import com.draranor.rating_module.ThankYouDialog
import java.util.Locale
import com.draranor.noice_reducer.R

class FeedbackDialog(context: Context) : Dialog(context, R.style.FeedbackTheme) {
    /**
     * Set by setCallbacks and read during onCreate; it is dereferenced with !! when the rating
     * reaches the target or feedback is submitted.
     */
    private var callbacks: FeedbackCallbacks? = null
    private var closeIcon: ImageView? = null
    private var arrowView: ImageView? = null
    private var ratingContainer: FrameLayout? = null
    private var feedbackContainer: FrameLayout? = null
    private var reasonTitle: TextView? = null
    private var submitButton: LinearLayout? = null
    private var feedbackInput: EditText? = null
    // Index 0 is unused; stars are numbered from 1 to 5.
    private val stars = arrayOf<ImageButton?>(null, null, null, null, null, null)
    /**
     * Reason checkboxes, index-aligned with options: reasons[i] shows the label of options[i] and
     * selects it.
     */
    private val reasons = arrayOf<CheckBox?>(null, null, null, null)
    /**
     * Starts with FeedbackHelper's defaults; bindOptions may overwrite entries by index with
     * options from callbacks.
     */
    private val options = FeedbackHelper.createOptions(context)
    /**
     * Current star count, from 0 to 5.
     */
    private var rating = 0
    /**
     * Rating that, once reached through setRating, is reported to callbacks and closes the dialog.
     */
    private var ratingTarget = 0

    /**
     * Uses the callback's view for this rating when it returns one, otherwise FeedbackHelper's
     * default; getRatingView is called a second time to get the view that is actually added.
     */
    private fun addRatingView(frameLayout: FrameLayout, i: Int) {
        if (callbacks?.getRatingView(i) != null) {
            frameLayout.addView(callbacks?.getRatingView(i))
        } else {
            frameLayout.addView(FeedbackHelper.createRatingView(context, i))
        }
    }

    /**
     * Inflated with no parent; bindViews then attaches it to feedbackContainer.
     */
    @SuppressLint("InflateParams")
    private fun createFeedbackView(from: LayoutInflater): View {
        return from.inflate(R.layout.view_feedback_options, null)
    }


    override fun onCreate(
        savedInstanceState: Bundle?
    ) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_feedback)
        // bindViews must run first, because the calls after it dereference the bound views with
        // !!.
        bindViews()
        setStarListeners()
        bindOptions()
        // Starts with all stars empty and the reason panel hidden.
        setRating(0)
        submitButton!!.setOnClickListener { view: View -> onSubmitClicked(view) }
        closeIcon!!.setOnClickListener { view: View -> onCancelClicked(view) }
        try {
            // Rotates the arrow 105 degrees for left-to-right locales and -105 for right-to-left;
            // any exception leaves it unrotated.
            if (TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == LayoutDirection.LTR) {
                arrowView!!.rotation = 105.0f
            } else {
                arrowView!!.rotation = -105.0f
            }
        } catch (ignored: Exception) {
        }
    }

    private fun bindViews() {
        stars[1] = findViewById(R.id.star1)
        stars[2] = findViewById(R.id.star2)
        stars[3] = findViewById(R.id.star3)
        stars[4] = findViewById(R.id.star4)
        stars[5] = findViewById(R.id.star5)
        reasonTitle = findViewById(R.id.reason_header)
        closeIcon = findViewById(R.id.exitMessenger)
        // Keeps the close icon drawn above overlapping sibling views.
        closeIcon!!.bringToFront()
        ratingContainer = findViewById(R.id.ratingContainer)
        feedbackContainer = findViewById(R.id.feedbackContainer)
        val createFeedbackView = createFeedbackView(LayoutInflater.from(context))
        feedbackContainer?.addView(createFeedbackView)
        reasons[0] = createFeedbackView.findViewById(R.id.option1)
        reasons[1] = createFeedbackView.findViewById(R.id.option2)
        reasons[2] = createFeedbackView.findViewById(R.id.option3)
        reasons[3] = createFeedbackView.findViewById(R.id.option4)
        feedbackInput = createFeedbackView.findViewById(R.id.feedbackInput)
        submitButton = createFeedbackView.findViewById(R.id.btnSubmit)
    }

    private fun onSubmitClicked(view: View) {
        submitFeedback()
    }

    private fun onCancelClicked(view: View) {
        dismiss()
    }

    private fun setStarListeners() {
        for (i in 1..5) {
            stars[i]!!.setOnClickListener { view: View ->
                onStarClicked(
                    i,
                    view
                )
            }
        }
    }

    // Tapping the current rating again lowers it by one.
    private fun onStarClicked(i: Int, view: View) {
        // Example: at rating 3, tapping star 3 sets 2 and tapping star 4 sets 4; at rating 1,
        // tapping star 1 clears the rating to 0.
        setRating(i - if (rating == i) 1 else 0)
    }

    /**
     * Fills stars 1..i, empties the rest, and then swaps in the rating image for i.
     */
    private fun setRating(i: Int) {
        rating = i
        for (i2 in 1..5) {
            if (i2 <= i) {
                stars[i2]!!.setImageResource(R.drawable.ic_star_filled)
            } else {
                stars[i2]!!.setImageResource(R.drawable.ic_star_empty)
            }
        }
        // Removes the previous rating view so that only one is shown.
        ratingContainer!!.removeAllViews()
        addRatingView(ratingContainer!!, i)
        // Example: with ratingTarget 5, tapping the fifth star reports 5 to callbacks and
        // dismisses the dialog.
        if (i == ratingTarget) {
            callbacks!!.onRatingChanged(rating)
            dismiss()
        }
        // Reasons are offered only for ratings 1 to 4; ratings 0 and 5 hide them.
        if (1 <= i && i < 5) {
            feedbackContainer!!.visibility = View.VISIBLE
        } else {
            feedbackContainer!!.visibility = View.GONE
        }
    }

    /**
     * Collects the checked reasons in index order, and the shared index maps each checkbox to its
     * option.
     */
    private fun submitFeedback() {
        val arrayList = ArrayList<OptionsModel>()
        for (i in 0..3) {
            if (reasons[i]!!.isChecked) {
                arrayList.add(options[i])
            }
        }
        val text = feedbackInput!!.text.toString()
        // Requires at least one reason or some text; otherwise a toast appears and the dialog
        // stays open.
        if (arrayList.isEmpty() && text.isEmpty()) {
            Toast.makeText(context, context.getString(R.string.selectAtLeastOne), Toast.LENGTH_SHORT)
                .show()
            return
        }
        callbacks!!.submit(arrayList, text, rating)
        // The thank-you dialog appears only when no text was typed.
        if (text.isEmpty()) {
            ThankYouDialog(context).show()
        }
        dismiss()
    }

    /**
     * Replaces default options by index with those from callbacks, if any, and then labels the
     * checkboxes.
     */
    private fun bindOptions() {
        val feedbackCallbacks = callbacks
        if (feedbackCallbacks != null) {
            if (feedbackCallbacks.getOptions() != null) {
                val list = feedbackCallbacks.getOptions()!!
                val size = list.size
                for (i in 0 until size) {
                    options[i] = list[i]!!
                }
            }
        }
        // Only four checkboxes exist, so labeling stops at four.
        val optionCount = 4.coerceAtMost(options.size)
        for (i in 0 until optionCount) {
            reasons[i]!!.text = options[i].value
        }
    }

    /**
     * Returns this so it can be chained with setCallbacks.
     */
    fun setRatingTarget(target: Int): FeedbackDialog {
        this.ratingTarget = target
        return this
    }

    fun setCallbacks(callbacks: FeedbackCallbacks): FeedbackDialog {
        this.callbacks = callbacks
        return this
    }
}

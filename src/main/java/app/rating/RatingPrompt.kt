/*
 * Decides when to show a rating prompt by reading a launch count kept in AppPrefs, then shows a
 * feedback dialog and records its result. recordLaunch raises the count by one.
 * shouldShowRatingPrompt reads the count and, when it shows the prompt, sets the count back down.
 * When feedback is submitted, a composed message is pushed through FirebaseUtils and the rated
 * version and launch count are written back to AppPrefs.
 */
package app.rating

import android.view.View
import androidx.fragment.app.FragmentActivity
import app.firebase.FirebaseUtils
import app.media.AppPrefs
import app.media.AppUtils
import feedback.FeedbackCallbacks
import feedback.FeedbackDialog
import feedback.OptionsModel

object RatingPrompt {

    fun shouldShowRatingPrompt(): Boolean {
        if (AppPrefs.isRated()) {
            return false
        }

        val timesOpened = AppPrefs.getLaunchCount()

        // The interval between prompts is 5 launches when the stored version code is 161 or
        // higher, otherwise 3.
        val neverAskAgainCount = if (AppPrefs.getVersionCode() >= 161) 5 else 3
        // Shows on the first launch or on any multiple of the interval, and never at zero.
        // Resetting the count to the interval pushes the next prompt one full interval away: with
        // an interval of 5, a count of 10 shows the prompt and stores 5, so the next prompt comes
        // when recordLaunch reaches 10 again.
        return if ((timesOpened == 1 || (timesOpened % neverAskAgainCount) == 0) && timesOpened != 0) {
            AppPrefs.setLaunchCount(neverAskAgainCount)
            true
        } else {
            false
        }
    }

    fun showRatingDialog(activity: FragmentActivity) {
        val firebaseUtils = FirebaseUtils()
        val controller = FeedbackDialog(activity).apply {
            setCallbacks(object : FeedbackCallbacks {
                override fun getOptions(): List<OptionsModel?>? {
                    return null
                }

                override fun getRatingView(rating: Int): View? {
                    return null
                }

                override fun submit(
                    issueList: List<OptionsModel>,
                    feedback: String,
                    rating: Int
                ) {
                    firebaseUtils.pushReview(activity, composeMessage(issueList, feedback, rating))

                    // The feedback email is only sent when the user typed some text. The review is
                    // pushed either way.
                    if (!feedback.isNullOrEmpty()) {
                        AppUtils.sendFeedbackEmail(activity, issueList, feedback, rating)
                    }

                    AppPrefs.setRatedVersion(161)
                    AppPrefs.setLaunchCount(5)
                }

                // Any change of rating sets never-ask-again and opens the store listing at once.
                override fun onRatingChanged(rating: Int) {
                    AppPrefs.setNeverAskAgain(true)
                    AppUtils.openStoreListing(
                        activity,
                        "com.draranor.noice_reducer", true
                    )
                }

            })
        }.setRatingTarget(5)
        controller?.show()
    }

    /**
     * Builds "Rating:", then "Issues:" only if any issues were given, with each value followed by
     * ", ", then the custom text if present, and the device info last. For example, rating 4 with
     * no issues and null feedback gives "Rating: 4" and a device info line.
     */
    private fun composeMessage(issueList: List<OptionsModel?>?, feedback: String?, rating: Int): String {
        var reportedIssues = ""
        if (issueList != null) {
            for (i in issueList) {
                reportedIssues += i?.value + ", "
            }
        }
        var message = "Rating: ${rating}\n"
        if (reportedIssues != "") {
            message += "Issues: $reportedIssues\n\n"
        }
        // A newline after the feedback puts the device info on its own line.
        if (feedback != null) {
            message += "CustomMessage: $feedback\n"
        }

        val deviceInfo = AppUtils.getDeviceInfo()

        message = message + "GetDeviceInformation: $deviceInfo"
        return message.trimIndent()
    }

    /**
     * Meant to run once per launch so that shouldShowRatingPrompt sees the updated count.
     */
    fun recordLaunch() {
        var launchCount = AppPrefs.getLaunchCount()
        AppPrefs.setLaunchCount(++launchCount)
    }
}

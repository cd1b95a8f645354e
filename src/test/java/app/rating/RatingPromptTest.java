/*
 * Drives the rating dialog through Robolectric and checks what each star choice and each submit
 * leads to: the store page intent, the reason checkboxes, the stored review, the e-mail chooser
 * and the thank-you dialog. It also checks the launch counter that decides when the prompt
 * appears. setUp resets DatabaseContent, initialises AppPrefs and shows the prompt, so every test
 * starts with an open dialog and no stored reviews.
 */
package app.rating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.draranor.noice_reducer.R;
import com.draranor.rating_module.ThankYouDialog;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.firebase.DatabaseContent;
import app.media.AppPrefs;
import app.media.MediaKeys;

/** The rating prompt: stars, reasons, text, the stored review, the store page and the thank-you. */
@RunWith(RobolectricTestRunner.class)
public class RatingPromptTest {

    private FragmentActivity activity;
    private Dialog prompt;

    @Before
    public void setUp() throws Exception {
        DatabaseContent.reset();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Initialised before the prompt is shown and before any launch-count call the tests make.
        AppPrefs.Companion.init(activity);
        RatingPrompt.INSTANCE.showRatingDialog(activity);
        // The dialog under test is taken from Robolectric's record of the most recently shown
        // dialog.
        prompt = ShadowDialog.getLatestDialog();
    }

    private void star(int n) {
        // Slot 0 is filler so n maps straight to a star: star(2) clicks R.id.star2.
        prompt.findViewById(new int[]{0, R.id.star1, R.id.star2, R.id.star3, R.id.star4, R.id.star5}[n]).performClick();
    }

    private JsonObject storedReviews() throws Exception {
        // Reviews are read from this path under the app's key; when nothing is stored the result
        // is null.
        return DatabaseContent.node(activity, "ANDROID/noise_reducer_v1/production/Review/v161/" + MediaKeys.KEY);
    }

    @Test
    public void fiveStarsOpenTheStorePageAndEndThePrompts() {
        star(5);
        // Five stars start a view intent for this app's store details page, close the prompt and
        // stop further prompts.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString(), store.getDataString().endsWith("details?id=com.draranor.noice_reducer"));
        assertFalse(prompt.isShowing());
        assertFalse(RatingPrompt.INSTANCE.shouldShowRatingPrompt());
    }

    @Test
    public void lowRatingAsksForReasonsAndRefusesAnEmptySubmit() throws Exception {
        // The reason section stays hidden until a low star count is chosen.
        assertEquals(View.GONE, prompt.findViewById(R.id.feedbackContainer).getVisibility());
        star(2);
        assertEquals(View.VISIBLE, prompt.findViewById(R.id.feedbackContainer).getVisibility());
        assertEquals(activity.getString(R.string.low_quality), ((CheckBox) prompt.findViewById(R.id.option2)).getText().toString());
        prompt.findViewById(R.id.btnSubmit).performClick();
        // With no reason ticked and no text, submit only shows this toast: the dialog stays open
        // and no review is written.
        assertEquals(activity.getString(R.string.selectAtLeastOne), ShadowToast.getTextOfLatestToast());
        assertTrue(prompt.isShowing());
        assertNull(storedReviews());
    }

    @Test
    public void reasonsAloneAreStoredAndThanked() throws Exception {
        star(3);
        ((CheckBox) prompt.findViewById(R.id.option1)).setChecked(true);
        prompt.findViewById(R.id.btnSubmit).performClick();

        // onlyEntry expects exactly one stored review under the node.
        String review = DatabaseContent.onlyEntry(storedReviews()).getAsString();
        // option1's label is the process_fail string, and the ", " after it separates issues in
        // the stored text.
        assertTrue(review, review.startsWith("Rating: 3\nIssues: " + activity.getString(R.string.process_fail) + ", "));
        assertFalse(prompt.isShowing());
        Dialog thanks = ShadowDialog.getLatestDialog();
        assertTrue(thanks instanceof ThankYouDialog && thanks.isShowing());
        // Reasons without typed text start no activity at all.
        assertNull("no text, no e-mail", shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void typedFeedbackIsStoredAndOfferedByEmail() throws Exception {
        star(4);
        ((EditText) prompt.findViewById(R.id.feedbackInput)).setText("too slow on long files");
        prompt.findViewById(R.id.btnSubmit).performClick();

        String review = DatabaseContent.onlyEntry(storedReviews()).getAsString();
        assertTrue(review, review.contains("Rating: 4\nCustomMessage: too slow on long files"));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The started intent is a chooser that wraps the mail intent in EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("too slow on long files"));
        // When the mail is offered, the thank-you dialog is not the latest dialog shown.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ThankYouDialog);
    }

    @Test
    public void promptComesOnTheFirstLaunchThenEveryThresholdUntilRated() {
        // Resetting the count makes the next recordLaunch the first launch, which brings up the
        // prompt.
        AppPrefs.setLaunchCount(0);
        RatingPrompt.INSTANCE.recordLaunch();
        assertTrue(RatingPrompt.INSTANCE.shouldShowRatingPrompt());
        int shownAt = 0;
        // Stops at the first launch from 2 to 12 that shows the prompt; shownAt stays 0 if none
        // does.
        for (int launch = 2; launch <= 12 && shownAt == 0; launch++) {
            RatingPrompt.INSTANCE.recordLaunch();
            if (RatingPrompt.INSTANCE.shouldShowRatingPrompt()) shownAt = launch;
        }
        assertEquals("count reset to 3, shown again at 6 = the 4th launch", 4, shownAt);
    }
}

/*
 * Puts ProgressDialogFragment into its failure state inside a bare FragmentActivity and presses
 * its report button. The BugReporter singleton holds the error message set beforehand, and the
 * click stores one entry under the day's BugReport node with errorMessage, command, model and
 * time. The button is then disabled, and the singleton's report starts over empty. The message
 * must be set before the click, and the finish message and report button shown before the button
 * is looked up.
 */
package com.draranor.noice_reducer.bug_report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import com.draranor.noice_reducer.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.audio.ProgressDialogFragment;
import app.firebase.DatabaseContent;

/** A failed process: the processing dialog's Report button stores the failure as a bug report. */
@RunWith(RobolectricTestRunner.class)
public class BugReportTest {

    @Test
    public void reportButtonStoresTheFailureOnce() throws Exception {
        // Clears stored nodes so that the day's node holds only this run's report.
        DatabaseContent.reset();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BugReporter.getInstance().setErrorMessage2("Invalid data found when processing input");
        ProgressDialogFragment dialog = new ProgressDialogFragment();
        dialog.show(activity.getSupportFragmentManager(), "custom_progress_dialog");
        dialog.showFinishMessage("Processing failed");
        dialog.showReportButton();

        Button report = dialog.getDialog().findViewById(R.id.btn_report_issue);
        report.performClick();

        // Built with Locale.US so the month abbreviation in the key does not follow the device's
        // locale.
        String day = new SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(new Date());
        // The day's node must hold a single entry, the report just sent.
        JsonObject stored = DatabaseContent.onlyEntry(DatabaseContent.node(activity,
                "ANDROID/noise_reducer_v1/production/BugReport/V161/" + day)).getAsJsonObject();
        assertEquals("Invalid data found when processing input", stored.get("errorMessage").getAsString());
        // No command was set before the click, so the stored command is Not Added.
        assertEquals("Not Added", stored.get("command").getAsString());
        assertTrue(stored.has("model") && stored.has("time"));
        assertFalse("one report per dialog", report.isEnabled());
        // After the click the singleton hands out a fresh report, so its errorMessage is null.
        assertNull("the next report starts empty", BugReporter.getInstance().getReport().getErrorMessage());
    }
}

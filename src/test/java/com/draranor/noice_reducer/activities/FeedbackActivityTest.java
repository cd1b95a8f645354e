/*
 * Fills in and sends the feedback form. After creation the activity starts the account chooser for
 * a result, and the returned authAccount extra fills the e-mail field. Send checks the message
 * length after surrounding spaces are removed; a short message only shows a toast and stores
 * nothing. A valid send stores one child under PATH holding e, m and t, shows the success dialog
 * and clears both fields.
 */
package com.draranor.noice_reducer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.draranor.noice_reducer.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.firebase.DatabaseContent;

/** The feedback form of an older version: the account picker fills the e-mail, Send stores the feedback. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    /**
     * The database node the activity writes under; DatabaseContent.node returns null for it until
     * something has been stored.
     */
    private static final String PATH = "ANDROID/noise_reducer_v1/production/Feedback/V161";

    @Test
    public void theChosenAccountsAddressAndAMessageOfTwentyCharactersOrMoreAreSent() throws Exception {
        // Clears the stored nodes, so the null check after the refused send cannot be upset by an
        // earlier run.
        DatabaseContent.reset();
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // The chooser is started from posted main-looper work, so 200 ms of looper time pass
        // before the queue of results-awaiting starts is read.
        idle(200);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.common.account.CHOOSE_ACCOUNT", picker.intent.getAction());
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra("authAccount", "someone@example.com"));
        EditText email = activity.findViewById(R.id.et_email);
        EditText message = activity.findViewById(R.id.et_message);
        assertEquals("someone@example.com", email.getText().toString());

        // The message is 20 characters including spaces but only 9 once trimmed, and it is
        // refused, so the minimum is counted on the trimmed text.
        message.setText("   too short        ");
        activity.findViewById(R.id.btn_send).performClick();
        assertEquals(activity.getString(R.string.minimum_feedback_chars), ShadowToast.getTextOfLatestToast());
        assertNull(DatabaseContent.node(activity, PATH));

        message.setText("The recorder stops after an hour.");
        activity.findViewById(R.id.btn_send).performClick();
        // The write and its success dialog run on the main looper, so looper time is advanced
        // before the node is read.
        idle(100);
        JsonObject sent = DatabaseContent.node(activity, PATH);
        // One send adds exactly one child under a generated key; only the value is checked, never
        // the key.
        assertEquals(1, sent.size());
        JsonObject feedback = sent.entrySet().iterator().next().getValue().getAsJsonObject();
        assertEquals("someone@example.com", feedback.get("e").getAsString());
        assertEquals("The recorder stops after an hour.", feedback.get("m").getAsString());
        assertTrue(feedback.has("t"));
        assertEquals(activity.getString(R.string.feedback_success_msg),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
        assertEquals("", message.getText().toString());
        assertEquals("", email.getText().toString());
    }

    /**
     * Runs every task due within the given span of paused main-looper time, moving the clock
     * forward by that span.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}

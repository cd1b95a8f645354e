/*
 * Collects a feedback message and an optional email address and submits them through
 * FeedbackManager. When the screen opens and when the picker button is tapped, a progress dialog
 * appears and a Google account chooser opens shortly after. The chooser's result fills the email
 * field and closes the dialog. Tapping send checks the message length, asks for confirmation when
 * the email is empty, then submits while the same dialog is shown, and each callback dismisses it.
 * The handler and dialog created during onCreate are shared by both flows.
 */
package com.draranor.noice_reducer.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.AccountPicker;
import com.draranor.noice_reducer.R;
import com.draranor.noice_reducer.firebaseUtilities.FeedbackManager;
import com.draranor.noice_reducer.firebaseUtilities.TaskCallback;
import app.media.AppUtils;

public class FeedbackActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText emailField, messageField;
    private Button sendButton;
    private ImageButton listPickerButton;
    private Handler handler;
    private FeedbackManager feedbackService;
    /**
     * Matched in onActivityResult to tell the account chooser's result apart from any other.
     */
    private static int accountPickerRequestCode = 1;
    private ProgressDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        handler = new Handler();

        // Order matters here: requestEmailAccount uses the dialog built in bindViews and the
        // handler above, so moving either after it fails with a null reference.
        feedbackService = new FeedbackManager(FeedbackActivity.this);
        bindViews();
        requestEmailAccount();

    }

    private void pickEmail() {
        requestEmailAccount();
    }

    private void validateAndSend() {
        String email = emailField.getText().toString().trim();
        String message = messageField.getText().toString().trim();
        // Length is measured after trimming, so a 19-character message plus spaces is still
        // rejected, while exactly 20 or exactly 1000 characters pass.
        if (message.length() < 20) {
            showToast(getString(R.string.minimum_feedback_chars));
            return;
        }
        if (message.length() > 1000) {
            showToast(getString(R.string.feedback_max_warning));
            return;
        }
        if (email.isEmpty()) {
            // With no email the user must confirm; confirming sends with a null email, and
            // cancelling leaves the input untouched and sends nothing.
            AppUtils.showConfirmationDialog(FeedbackActivity.this, new AppUtils.ConfirmationListener() {
                @Override
                public void onConfirm() {
                    sendFeedback(null, message);
                }

                @Override
                public void onCancel() {

                }
            });
            return;
        }
        sendFeedback(email, message);
    }

    private void launchAccountPicker() {
        // Offers only accounts of type com.google and always shows the chooser, even when there is
        // a single account.
        startActivityForResult(
                AccountPicker.newChooseAccountIntent(
                        null, null,
                        new String[]{"com.google"}, true,
                        "Select an email", null, null,
                        null), accountPickerRequestCode);
    }


    private void clearFields() {
        messageField.getText().clear();
        emailField.getText().clear();
    }

    private void bindViews() {
        emailField = findViewById(R.id.et_email);
        messageField = findViewById(R.id.et_message);
        sendButton = findViewById(R.id.btn_send);
        listPickerButton = findViewById(R.id.ib_list_picker);

        // Not cancelable, so the user cannot dismiss it while the chooser is loading or a
        // submission is running.
        progressDialog = new ProgressDialog(FeedbackActivity.this, R.style.InitialDialogStyle);
        progressDialog.setCancelable(false);
        sendButton.setOnClickListener(this);
        listPickerButton.setOnClickListener(this);

    }

    private void requestEmailAccount() {
        progressDialog.setMessage(getString(R.string.fetch_email));
        progressDialog.show();
        // The chooser opens 100 ms later, after the progress message has had a chance to show.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                launchAccountPicker();
            }
        }, 100);
    }

    private void showToast(String msg) {
        Toast.makeText(FeedbackActivity.this, msg, Toast.LENGTH_LONG).show();
    }

    private void sendFeedback(String email, String message) {

        progressDialog.setMessage(getString(R.string.sending_feedback));
        progressDialog.show();
        // Both callbacks dismiss the dialog; only success clears the fields, so after a failure
        // the text stays for another try.
        feedbackService.submitFeedback(email, message, new TaskCallback() {
            @Override
            public void onFailure(String errorMessage) {
                progressDialog.dismiss();
                showToast(getString(R.string.error_retry_message));
            }

            @Override
            public void onSuccess() {
                progressDialog.dismiss();
                AppUtils.showMessage(FeedbackActivity.this, getString(R.string.feedback_success_msg));
                clearFields();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dismissed for every result, including a cancelled chooser, so the dialog opened by
        // requestEmailAccount never stays up.
        progressDialog.dismiss();
        if (requestCode == accountPickerRequestCode) {
            if (resultCode == RESULT_OK) {
                // The chosen account name arrives under the standard authAccount extra, and only
                // an OK result changes the field.
                String email = data.getStringExtra("authAccount");
                emailField.setText(email);
            }
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_send:
                validateAndSend();
                break;
            case R.id.ib_list_picker:
                pickEmail();
                break;
        }
    }
}

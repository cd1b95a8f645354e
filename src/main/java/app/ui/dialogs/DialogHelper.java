/*
 * Builds and shows the app's modal dialogs from layouts, most of them by casting the given Context
 * to Activity, so those callers must pass an Activity or get a ClassCastException. A typical
 * method inflates a layout, binds balance or message text, wires its buttons to a DialogCallback
 * and shows the dialog only while the activity is not finishing. Balance figures come from
 * BalanceHelper and pro status from JalleRiaHelper. The storage dialog reads and writes
 * AppPrefs.StorageSettings and can open the system folder picker through openDocumentTree. That
 * picker's result returns to the calling activity under AppConstants.requestCode.
 */
package app.ui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.draranor.noice_reducer.R;

import app.media.MediaFileUtils;
import app.audio.JalleRiaHelper;
import app.media.AppPrefs;
import app.jalleria.AppConstants;

import androidx.documentfile.provider.DocumentFile;

import balance.BalanceHelper;

public class DialogHelper {

    /**
     * In the custom layouts, onPositive is wired to the view with id right_button and onNegative
     * to left_button.
     */
    public interface DialogCallback {
        void onNegative();

        void onPositive();
    }

    /**
     * Fills the total, used and available durations, each formatted by
     * JalleRiaHelper.formatMinutes. Pro users see "unlimited" plus an asterisk and the
     * subscription note. Other users see the available minutes and the note keeps its layout
     * visibility.
     */
    public static void showBalanceDialog(Context context) {

        Activity activity = (Activity) context;
        View dialogBalance;
        AlertDialog.Builder builder;
        AlertDialog dialog;

        dialogBalance = activity.getLayoutInflater().inflate(R.layout.balance_custom_dialog, null);

        builder = new AlertDialog.Builder(context);
        builder.setView(dialogBalance);
        builder.setCancelable(true);

        TextView overalls = (TextView) dialogBalance.findViewById(R.id.balance);
        TextView used = (TextView) dialogBalance.findViewById(R.id.balance_used);
        TextView available = (TextView) dialogBalance.findViewById(R.id.balance_available);
        TextView note = (TextView) dialogBalance.findViewById(R.id.note);


        if (JalleRiaHelper.isProUser(context)) {


            String overallDuration = JalleRiaHelper.formatMinutes(BalanceHelper.getInstance(context).getOverallDuration());
            String usedDuration = JalleRiaHelper.formatMinutes(BalanceHelper.getInstance(context).getUsedDuration());

            overalls.setText(overallDuration);
            used.setText(usedDuration);
            // The asterisk points the reader to the note made visible on the next lines.
            available.setText(context.getString(R.string.unlimited) + "*");
            note.setVisibility(View.VISIBLE);
            note.setText(context.getString(R.string.till_subscription_expires));

        } else {


            String overallDuration = JalleRiaHelper.formatMinutes(BalanceHelper.getInstance(context).getOverallDuration());
            String usedDuration = JalleRiaHelper.formatMinutes(BalanceHelper.getInstance(context).getUsedDuration());
            String availableDuration = JalleRiaHelper.formatMinutes(BalanceHelper.getInstance(context).getAvailableDuration());

            overalls.setText(overallDuration);
            used.setText(usedDuration);
            available.setText(availableDuration);

        }

        dialog = builder.create();
        // A transparent window background lets the inflated layout's own shape show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (!dialog.isShowing()) {
            dialog.dismiss();
        }
        // The show is skipped once the activity is finishing, since a dialog needs a live activity
        // window to attach to.
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Passing purchaseBtnInvisible true hides both buttons, so the dialog can only be closed by
     * back or an outside touch. Otherwise the callback must be non-null, because both click
     * handlers call it without a check.
     */
    public static void showHelpDialog(final Context context, boolean purchaseBtnInvisible, final DialogCallback callback) {

        Activity activity = (Activity) context;
        View dialogHelp;
        final AlertDialog.Builder builder;
        final AlertDialog dialog;

        dialogHelp = activity.getLayoutInflater().inflate(R.layout.help_custom_dialog, null);

        builder = new AlertDialog.Builder(context, R.style.LargeWidthDialog);
        builder.setView(dialogHelp);
        builder.setCancelable(true);

        Button purchaseBtn = (Button) dialogHelp.findViewById(R.id.right_button);
        Button okBtn = (Button) dialogHelp.findViewById(R.id.left_button);

        TextView balance = (TextView) dialogHelp.findViewById(R.id.balance);
        TextView subscriptionEndText = (TextView) dialogHelp.findViewById(R.id.subscription_end_text);


        if (purchaseBtnInvisible) {
            purchaseBtn.setVisibility(View.GONE);
            okBtn.setVisibility(View.GONE);
        }
        dialog = builder.create();


        // Pro users get the "unlimited" text and the subscription end line; everyone else sees
        // their formatted available minutes.
        if (JalleRiaHelper.isProUser(context)) {
            balance.setText(context.getString(R.string.unlimited));
            subscriptionEndText.setVisibility(View.VISIBLE);

        } else {
            String availableDuration = JalleRiaHelper.formatMinutes(BalanceHelper.getInstance(context).getAvailableDuration());
            balance.setText(availableDuration);
        }

        purchaseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The finishing check is repeated at click time because the tap can come after the
                // activity has begun to finish. Here the dialog is dismissed before the callback
                // runs, the reverse of the order in showCustomDialog.
                if (!((Activity) context).isFinishing()) {
                    dialog.dismiss();
                    callback.onPositive();
                }
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!((Activity) context).isFinishing()) {
                    dialog.dismiss();
                    callback.onNegative();
                }
            }
        });

        if (!dialog.isShowing()) {
            dialog.dismiss();
        }
        if (!((Activity) context).isFinishing()) {
            dialog.show();
        }
    }

    /**
     * When userTyped is false the dialog is made non-cancelable, so only its buttons close it.
     * When userTyped is true it stays cancelable and both buttons are hidden. A null callback
     * skips the button lookup entirely. A non-null one requires the layout to contain right_button
     * and left_button.
     */
    private static void showCustomDialog(final Context context, boolean userTyped, int dialogResId, DialogCallback callback) {

        Activity activity = (Activity) context;
        View dialogHelp;
        final AlertDialog.Builder builder;
        final AlertDialog dialog;


        dialogHelp = activity.getLayoutInflater().inflate(dialogResId, null);

        builder = new AlertDialog.Builder(context);
        builder.setView(dialogHelp);
        // The builder is cancelable by default, so only the false case needs an explicit call.
        if (!userTyped) {
            builder.setCancelable(false);
        }

        dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        if (callback != null) {
            Button okBtn = (Button) dialogHelp.findViewById(R.id.right_button);
            Button noBtn = (Button) dialogHelp.findViewById(R.id.left_button);

            if (userTyped) {
                okBtn.setVisibility(View.GONE);
                noBtn.setVisibility(View.GONE);
            }
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The callback runs before dismiss here, unlike in showHelpDialog.
                    callback.onPositive();
                    dialog.dismiss();
                }
            });

            noBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callback.onNegative();
                    dialog.dismiss();
                }
            });
        }
        if (!dialog.isShowing()) {
            dialog.dismiss();
        }
        if (!((Activity) context).isFinishing()) {
            dialog.show();
        }

    }

    /**
     * remainedTime is shown exactly as given, with no formatting. The two buttons in this layout
     * are LinearLayouts, not Buttons, hence the casts. callback must be non-null.
     */
    public static void showInsufficientBalanceWarning(final Context context, String remainedTime, final DialogCallback callback) {

        Activity activity = (Activity) context;
        View dialogHelp;
        final AlertDialog.Builder builder;
        final AlertDialog dialog;


        dialogHelp = activity.getLayoutInflater().inflate(R.layout.insufficient_balance_warning_dialog, null);

        builder = new AlertDialog.Builder(context);
        builder.setView(dialogHelp);
        builder.setCancelable(true);
        dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView tvBalance = dialogHelp.findViewById(R.id.tvBalance);
        tvBalance.setText(remainedTime);

        LinearLayout purchaseBtn = (LinearLayout) dialogHelp.findViewById(R.id.right_button);
        LinearLayout noBtn = (LinearLayout) dialogHelp.findViewById(R.id.left_button);

        purchaseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onPositive();
                dialog.dismiss();
            }
        });

        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onNegative();
                dialog.dismiss();
            }
        });


        if (!dialog.isShowing()) {
            dialog.dismiss();
        }
        if (!((Activity) context).isFinishing()) {
            dialog.show();
        }

    }

    public static void showCopyrightDialog(Context context) {

        showCustomDialog(context, true, R.layout.copyright_information, null);
    }

    /**
     * Shows a message with a single OK button that only dismisses. The show is wrapped because a
     * BadTokenException can still occur when the activity is not finishing but its window token is
     * no longer valid; the exception is printed and the dialog is dropped.
     */
    private static void showMessageDialog(final Context context, String message) {

        Activity activity = (Activity) context;
        View messageDialogView;
        final AlertDialog.Builder builder;
        final AlertDialog dialog;


        messageDialogView = activity.getLayoutInflater().inflate(R.layout.message_dialog, null);

        builder = new AlertDialog.Builder(context);
        builder.setView(messageDialogView);
        builder.setCancelable(true);


        dialog = builder.create();

        TextView messageView = (TextView) messageDialogView.findViewById(R.id.message);
        messageView.setText(message);

        Button okBtn = (Button) messageDialogView.findViewById(R.id.btn_ok);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!((Activity) context).isFinishing()) {
                    dialog.dismiss();
                }
            }
        });

        if (!dialog.isShowing()) {
            dialog.dismiss();
        }
        if (!((Activity) context).isFinishing()) {
            try {
                dialog.show();
            } catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * userContext is passed through as userTyped. True gives a cancelable, button-less view of the
     * policy; false forces the user to accept or decline through callback.
     */
    public static void showPrivacyPolicyDialog(final Context context, boolean userContext, final DialogCallback callback) {
        showCustomDialog(context, userContext, R.layout.privacy_policy_dialog, callback);

    }

    /**
     * Both buttons call callback without a null check, so callers must supply one.
     */
    public static void showWarningDialog(final Context context, String msg, final DialogCallback callback) {

        Activity activity = (Activity) context;
        View dialogWarning;
        final AlertDialog.Builder builder;
        final AlertDialog dialog;


        dialogWarning = activity.getLayoutInflater().inflate(R.layout.warning_dialog, null);

        builder = new AlertDialog.Builder(context);
        builder.setView(dialogWarning);
        builder.setCancelable(true);

        dialog = builder.create();

        TextView warningMsg = (TextView) dialogWarning.findViewById(R.id.warning_msg);
        warningMsg.setText(msg);

        Button okBtn = (Button) dialogWarning.findViewById(R.id.right_button);
        Button noBtn = (Button) dialogWarning.findViewById(R.id.left_button);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onPositive();
                dialog.dismiss();
            }
        });

        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onNegative();
                dialog.dismiss();
            }
        });

        if (!dialog.isShowing()) {
            dialog.dismiss();
        }
        if (!((Activity) context).isFinishing()) {
            dialog.show();
        }

    }


    /**
     * Uses the standard AlertDialog buttons and theme instead of a custom layout. A null or empty
     * button name falls back to a string resource; for example, negativeBtnName "" with
     * negativeBtnVisibility true shows the cancel string. The dialog is non-cancelable, so with
     * the negative button hidden the positive button is the only way out. callback may be null.
     */
    public static void showConfirmDialog(
            Context context,
            String title,
            String message,
            String positiveButtonName,
            String negativeBtnName,
            boolean negativeBtnVisibility,
            final DialogCallback callback
    ) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.GeneralDialogTheme);
        builder.setCancelable(false);

        builder.setPositiveButton(positiveButtonName == null || positiveButtonName.length() <= 0 ? context.getString(R.string.ok) :
                        positiveButtonName,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (callback != null)
                            callback.onPositive();
                    }
                });


        if (negativeBtnVisibility) {
            builder.setNegativeButton(negativeBtnName == null || negativeBtnName.length() <= 0 ? context.getString(R.string.cancel) :
                            negativeBtnName,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                            if (callback != null)
                                callback.onNegative();
                        }
                    });
        }


        AlertDialog alt = builder.create();

        // Title and message are set on the built dialog rather than on the builder; null values
        // are passed straight through.
        alt.setTitle(title);
        alt.setMessage(message);

        if (!((Activity) context).isFinishing())
            alt.show();
    }

    public static void showMessage(final Context context, String message) {
        DialogHelper.showMessageDialog(context, message);
    }

    /**
     * Lets the user choose between device storage and a custom folder picked through the document
     * tree. It uses the activity parameter for the window and inflater, and context for strings
     * and preferences. The dialog is non-cancelable, so only the OK button or the settings icon
     * closes it.
     */
    public static void showStorageLocationDialog(final Context context, final Activity activity) {
        final AlertDialog dialog;


        dialog = new AlertDialog.Builder(activity,
                R.style.LargeWidthDialog).create();

        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.storage_location_item, null);

        Window window = activity.getWindow();
        Rect size = new Rect();
        window.getDecorView().getWindowVisibleDisplayFrame(size);
        // The size comes from the activity's visible display frame; for example, a 1080 by 2000
        // frame gives a 972 by 600 dialog.
        dialog.getWindow().setLayout((int) ((size.width() * 0.90f)), (int) (size.height() * 0.30));
        dialog.setCancelable(false);

        Button btnOk = dialogView.findViewById(R.id.pos_btn);
        RadioButton customStorageRadioButton = (RadioButton) dialogView.findViewById(R.id.custom_radio_btn);
        RadioButton deviceStorageRadioButton = (RadioButton) dialogView.findViewById(R.id.default_radio_btn);
        TextView customStoragePathText = dialogView.findViewById(R.id.custom_storage_path);

        ImageView settingBtn = dialogView.findViewById(R.id.ivSetting);


        AppPrefs appPrefs = AppPrefs.StorageSettings;
        // The label shows the resolved path of the saved tree URI if that folder still exists.
        // Otherwise it shows the "select your location" prompt. A path that cannot be resolved
        // shows as empty text.
        String customFolder = appPrefs.getCustomStorageUri(context.getApplicationContext());
        if (customFolder != null) {
            Uri folderUri = Uri.parse(customFolder);
            DocumentFile safFile = DocumentFile.fromTreeUri(context, folderUri);
            if (safFile != null && safFile.exists()) {
                String customStoragePath = MediaFileUtils.getPathFromUri(context.getApplicationContext(), safFile.getUri());
                customStoragePath = customStoragePath == null ? "" : customStoragePath;
                customStoragePathText.setText(customStoragePath);
            } else {
                customStoragePathText.setText(R.string.select_your_location);
            }
        } else {
            customStoragePathText.setText(R.string.select_your_location);
        }

        // The initially checked radio button follows MediaFileUtils.isSafStorage.
        if (MediaFileUtils.isSafStorage(context)) {
            customStorageRadioButton.setChecked(true);
            appPrefs.setCustomStorageSelected(false);

        } else {
            deviceStorageRadioButton.setChecked(true);
            appPrefs.setCustomStorageSelected(true);
        }

        // Each listener unchecks the other button when its own becomes checked, so exactly one
        // stays selected. That uncheck fires the other listener with isChecked false, which does
        // nothing, so there is no loop.
        customStorageRadioButton.setOnCheckedChangeListener((buttonView, isChecked) -> onCustomChecked(deviceStorageRadioButton, buttonView, isChecked));
        deviceStorageRadioButton.setOnCheckedChangeListener((buttonView, isChecked) -> onDefaultChecked(customStorageRadioButton, buttonView, isChecked));

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Choosing custom opens the picker only when no folder is shown yet, detected by
                // the label text still equaling the prompt string. Choosing device storage clears
                // the saved URI.
                if (customStorageRadioButton.isChecked()) {
                    appPrefs.setCustomStorageSelected(true);
                    String customStoragePath = context.getString(R.string.select_your_location);
                    if (customStoragePathText.getText().toString().equals(customStoragePath)) {
                        openDocumentTree(activity, context);
                    }
                }

                if (deviceStorageRadioButton.isChecked()) {
                    appPrefs.setCustomStorageSelected(false);
                    appPrefs.setCustomStorageUri(context, null);
                }

                dialog.dismiss();
            }
        });

        // The settings icon always reopens the picker so an existing folder can be replaced.
        settingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appPrefs.setCustomStorageSelected(true);
                openDocumentTree(activity, context);
                dialog.dismiss();
            }
        });
        dialog.setView(dialogView);
        dialog.show();
    }

    /**
     * Requests read, write and persistable grants so the chosen tree can be used again later. If
     * no activity handles the intent, it retries with only the persistable flag, and if that also
     * fails it shows a toast.
     */
    public static void openDocumentTree(Activity activity, Context context) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION;
        intent.setFlags(takeFlags);
        try {
            activity.startActivityForResult(intent, AppConstants.requestCode);
        } catch (ActivityNotFoundException e) {
            try {
                intent.setFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                activity.startActivityForResult(intent, AppConstants.requestCode);
            } catch (ActivityNotFoundException e1) {
                Toast.makeText(context, R.string.no_application_found_to_handle_this_action, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * radioButton is the opposite option; it is unchecked so only the custom choice stays
     * selected.
     */
    private static void onCustomChecked(RadioButton radioButton, CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            AppPrefs.StorageSettings.setCustomStorageSelected(true);
            radioButton.setChecked(false);
        }
    }

    /**
     * Mirror of onCustomChecked: checking the device option records it and unchecks the custom
     * option.
     */
    private static void onDefaultChecked(RadioButton radioButton, CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            AppPrefs.StorageSettings.setCustomStorageSelected(false);
            radioButton.setChecked(false);
        }
    }

}

package app.ui.dialogs;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import app.audio.JalleRiaHelper;
import app.jalleria.PromoPurchaseHelper;

import com.draranor.noice_reducer.R;

/**
 * The class itself has no UI of its own; its static showErrorDialog builds the error AlertDialog.
 */
public class PremiumErrorDialog extends DialogFragment {

    public PremiumErrorDialog() {
        // Required empty public constructor
    }

    /**
     * Offers purchase, retry or cancel after a premium feature fails to load. The views are looked
     * up inside the OnShowListener because an AlertDialog's findViewById only finds the custom
     * view once the dialog has been shown. Every choice dismisses the dialog. retryCallback may be
     * null. The dialog is shown only when JalleRiaHelper.isContextAlive accepts the activity.
     */
    public static void showErrorDialog(final AppCompatActivity activity, final RetryCallback retryCallback) {
        final AlertDialog dialog;
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.layout_ad_loading_error_dialog, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.LargeWidthDialog);
        builder.setView(dialogView);
        builder.setCancelable(true);
        dialog = builder.create();

        dialog.setOnShowListener(dialogInterface -> {
            AlertDialog alertDialog = (AlertDialog) dialogInterface;
            LinearLayout llPurchase = (LinearLayout) alertDialog.findViewById(R.id.llBtnPurchase);
            LinearLayout llRetry = (LinearLayout) alertDialog.findViewById(R.id.llBtnRetry);
            ImageView ivCancel = (ImageView) alertDialog.findViewById(R.id.ivBtnCancel);

            TextView tvPurchase = (TextView) alertDialog.findViewById(R.id.tvPurchase);
            TextView tvContent = (TextView) alertDialog.findViewById(R.id.tvContent);


            // The two text views are null-checked and skipped if the layout lacks them.
            if (tvPurchase != null) {
                tvPurchase.setText(activity.getString(R.string.purchase));
            }

            if (tvContent != null) {
                tvContent.setText(activity.getString(R.string.please_try_again_or_purchase_to_unlock_premium_feature));
            }

            llPurchase.setOnClickListener(view -> {
                // Opens the purchase screen with the activity, then closes this dialog.
                PromoPurchaseHelper.showPurchaseFragment(activity, 2, null);
                if (dialog != null)
                    dialog.dismiss();
            });

            llRetry.setOnClickListener(view -> {
                if (retryCallback != null)
                    retryCallback.onRetry();

                if (dialog != null)
                    dialog.dismiss();
            });

            ivCancel.setOnClickListener(view -> {
                if (dialog != null)
                    dialog.dismiss();
            });
        });

        if (JalleRiaHelper.isContextAlive(activity, null))
            dialog.show();
    }
}

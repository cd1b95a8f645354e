/*
 * Keeps one Context and routes UI actions to DialogHelper, AppUtils, the rating prompt or new
 * activities. openRecorderSettings, openRecorder and openWebsite cast that Context to Activity, so
 * they need an Activity-backed context. showDialog and openPromoFragment take an Activity argument
 * instead.
 */
package app.jalleria;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.draranor.noice_reducer.activities.RecorderSettingsActivity;

import app.media.AppUtils;
import app.rating.RatingPrompt;
import app.ui.dialogs.DialogHelper;

public class AppNavigator {

    private Context context;

    public AppNavigator(Context context) {
        this.context = context;
    }


    private Activity getActivity() {
        // The cast throws ClassCastException when the navigator was built with a non-Activity
        // context, such as the application context.
        return (Activity) context;
    }

    private Context getContext() {
        return this.context;
    }


    public void openAdsFlow() {
        DialogHelper.showBalanceDialog(getContext());
    }

    public void openPurchaseFlow() {
        DialogHelper.showCopyrightDialog(getContext());
    }

    public void showDialog(Activity activity) {
        // Passes null for all three extra arguments.
        AppUtils.sendFeedbackEmail(activity, null, null, null);
    }

    public void showRatingDialog() {
        DialogHelper.showHelpDialog(getContext(), true, null);


    }

    public void showPromoDialog() {
        AppUtils.openPublisherStore(getContext());
    }

    public void showInterstitial() {
       // Both callbacks are empty, so either button only closes the dialog from this caller's
       // side.
       DialogHelper.showPrivacyPolicyDialog(getContext(), true, new DialogHelper.DialogCallback() {
           @Override
           public void onPositive() {

           }

           @Override
           public void onNegative() {

           }
       });

    }

    public void openPromoFragment(Activity activity) {
        // The cast requires the passed Activity to be a FragmentActivity.
        RatingPrompt.INSTANCE.showRatingDialog((FragmentActivity) activity);
    }

    public void openRecorderSettings() {
        getActivity().startActivity(new Intent(getContext(), RecorderSettingsActivity.class));
    }

    public void openRecorder() {
        // The dialog gets the application context and the Activity as separate arguments.
        DialogHelper.showStorageLocationDialog(getContext().getApplicationContext(), getActivity());
    }


    public void openWebsite() {

        Uri uri = Uri.parse("https://app-site.example/");
        // ACTION_VIEW on a web URI lets the system pick a browser. startActivity throws
        // ActivityNotFoundException if no app can handle it.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        getActivity().startActivity(intent);

    }
}

/*
 * Shows the ad-loading layout as an untitled DialogFragment with a transparent window. Its show
 * override looks up an existing fragment under the same tag before adding a new one. If one is
 * found, its dialog is shown again when hidden. Otherwise this instance is added and committed at
 * once.
 */
package app.ui.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.draranor.noice_reducer.R;

public class LoadingDialogFragment extends DialogFragment {


    public LoadingDialogFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_ad_loading_dialog, container, false);


        // The title is removed here, before the fragment's view is set as the dialog content.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        try {
            // If setting the background fails, the error is printed and the default window
            // background remains.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }


    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            FragmentTransaction ft = manager.beginTransaction();


            // an already added fragment with this tag is only shown again
            Fragment previousFragment = manager.findFragmentByTag(tag);
            if (previousFragment != null) {

                Dialog previousDialog = previousFragment instanceof DialogFragment
                        ? ((DialogFragment) previousFragment).getDialog() : null;
                if (previousDialog != null && !previousDialog.isShowing())
                    previousDialog.show();

            } else {

                ft.add(this, tag);

                // commitAllowingStateLoss lets the add go through even after the host's state has
                // been saved. executePendingTransactions runs it immediately, so a second show
                // with the same tag finds this fragment.
                ft.commitAllowingStateLoss();
                manager.executePendingTransactions();
            }

        } catch (IllegalStateException e) {

            // Transaction failures are logged under the caller's tag and the dialog is simply not
            // shown.
            Log.d(tag, "fragment transaction exception on custom_progress_dialog", e);
        } catch (NullPointerException e) {
            Log.d(tag, "fragment transaction exception on custom_progress_dialog", e);
        }
    }

}

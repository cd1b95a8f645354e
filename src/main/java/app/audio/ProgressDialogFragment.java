/*
 * Shows a non-cancelable progress dialog whose layout switches from a processing view to a finish
 * view once work ends. Callers set the title, message, file URI and cancel listener through
 * setters. Most of these do nothing until onCreateView has found the views, except the stored
 * title text, which onCreateView and onStart apply again. The finish view has an OK button that
 * broadcasts a file_saved action and then dismisses, a share button for the stored URI, and a bug
 * report button that can be used once. The overridden show reuses an existing fragment under the
 * same tag instead of adding a second one.
 */
package app.audio;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.media.AppUtils;

import com.draranor.noice_reducer.R;
import com.draranor.noice_reducer.bug_report.BugReporter;

public class ProgressDialogFragment extends DialogFragment {

    private TextView titleView, messageView;
    Button cancelButton;
    private Button okButton;
    FrameLayout adFrame;
    LinearLayout adContainer;
    private LinearLayout processingLayout, finishLayout;
    private TextView finishMessage;
    private Button shareButton;
    private View separator;
    /**
     * Set only through setFileUri. It stays null, and sharing does nothing, until a non-null
     * string is given.
     */
    private Uri fileUri;
    private Button reportButton;

    int flags = 0;
    /**
     * Kept so the title survives until the views exist; onCreateView and onStart both copy it into
     * titleView, while setTitle only writes to the current view.
     */
    private String titleText = "";

    /**
     * When set, cancel clicks go to this listener instead of dismissing the dialog.
     */
    CompletionListener cancelListener;
    private String logTag = "_ProgressDialog";

    public void setAdContainerVisibility(int visibility) {
        Log.d(logTag, "setNativeContainerVisibility: ");
        if (adContainer != null) {
            adContainer.setVisibility(visibility);
        }
    }

    public void setCancelListener(CompletionListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setTitle(String title) {
        Log.d(logTag, "setTitle: ");
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setTitleText(String titleText) {
        Log.d(logTag, "title text setted to: " + titleText);
        this.titleText = titleText;
        if (titleView != null) {
            titleView.setText(titleText);
        }
    }


    /**
     * Requires onCreateView to have run, since the layouts and the finish text view are used
     * without null checks. The match is case-insensitive: "File saved to Music" reveals the share
     * button, while "Processing failed" does not.
     */
    public void showFinishMessage(String message) {
        processingLayout.setVisibility(View.GONE);
        Log.d(logTag, "showProgressFinishControll: " + message);
        finishMessage.setText(message);
        finishLayout.setVisibility(View.VISIBLE);

        if (message != null && message.toLowerCase().contains("saved")) {
            showShareButton();
        }
    }

    public void showReportButton(){
        if(reportButton == null)
            return;
        reportButton.setVisibility(View.VISIBLE);
    }

    /**
     * Besides revealing share, this swaps the OK button's background to the dark rounded drawable.
     */
    public void showShareButton() {
        if(shareButton == null)
            return;
        shareButton.setVisibility(View.VISIBLE);
        okButton.setBackgroundResource(R.drawable.rounded_rect_dark);
    }

    public void setMessage(String message) {
        Log.d(logTag, "setMessage: " + messageView + " " + message);
        if (messageView == null) {
            Log.d(logTag, "message textview is null");
            return;
        }
        messageView.setText(message);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated without a parent, because the dialog window supplies the container.
        final View root = inflater.inflate(R.layout.custom_progress_dialog,
                null /* root */);
        titleView = root.findViewById(R.id.title_textview_progressdialog);
        messageView = root.findViewById(R.id.message_textview_progressdialog);
        cancelButton = root.findViewById(R.id.cancle_button_progressdialog);
        adContainer = root.findViewById(R.id.adFrameLayoutHolderNr);
        // The ad area starts hidden until setAdContainerVisibility shows it.
        adContainer.setVisibility(View.GONE);

        adFrame = root.findViewById(R.id.adFrameLayout);

        processingLayout = root.findViewById(R.id.processing_controller);
        finishLayout = root.findViewById(R.id.progress_finish_controller);
        finishMessage = root.findViewById(R.id.progress_finish_msg);
        okButton = root.findViewById(R.id.ok_button_progressdialog);
        reportButton = root.findViewById(R.id.btn_report_issue);
        shareButton = root.findViewById(R.id.share_button_progressdialog);
        separator = root.findViewById(R.id.separator);
        // Blanks the title and message from the layout before the stored titleText is applied, so
        // an earlier setTitle call is not kept across view creation.
        clearViewData();

        titleView.setText(titleText);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to the pressed drawable before the cancel path runs, whether that path
                // dismisses the dialog or only notifies the listener.
                cancelButton.setBackground(getActivity().getResources().getDrawable(R.drawable.cancel_button_pressed));
                handleCancellation();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(logTag, "onClick: okBTNCLICKED");
                // Broadcasts the file_saved action before dismissing, on every OK click, whatever
                // the finish message was.
                final Intent intent = new Intent().setAction("file_saved");
                view.getContext().sendBroadcast(intent);
                dismiss();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The MIME type is derived from the URI's string form.
                if (fileUri != null)
                    AppUtils.shareFile(root.getContext(), fileUri, AppUtils.getMimeType(fileUri.toString()));
            }
        });

        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After one report the button is disabled, relabelled and tinted grey, so it
                // cannot be sent twice from this dialog instance.
                BugReporter.getInstance().sendReport();
                reportButton.setEnabled(false);
                reportButton.setText(R.string.reported);
                reportButton.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.dark_grey)));
            }
        });

        // Neither back presses nor outside touches close the dialog; only OK, cancel handling or
        // code can.
        getDialog().setCancelable(false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes the back key's release. The key press itself falls
                // through, but the dialog is not cancelable anyway.
                return keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP;
            }
        });
        // A failure to clear the window background is printed and ignored, so view creation still
        // completes.
        try {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d(logTag, "onCreateView: ");


        return root;
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        boolean status = hidden;
        super.onHiddenChanged(hidden);
        Log.d(logTag, "onHiddenChanged called. status: " + status);

    }


    @Override
    public void onStart() {
        super.onStart();
        Log.d(logTag, "onStart: ");
        // Applies titleText again each time the fragment starts.
        titleView.setText(titleText);

    }

    @Override
    public void show(FragmentManager manager, String tag) {
        Log.d(logTag, "show: ");

        // An existing fragment under the same tag takes priority: its dialog is shown again if
        // hidden, and this instance is never added.
        try {
            FragmentTransaction ft = manager.beginTransaction();
            Fragment previousFragment = manager.findFragmentByTag(tag);
            if (previousFragment != null) {
                Dialog previousDialog = previousFragment instanceof DialogFragment
                        ? ((DialogFragment) previousFragment).getDialog() : null;
                if (previousDialog != null && !previousDialog.isShowing())
                    previousDialog.show();
                return;
            }
            // commitAllowingStateLoss lets the add go through even after state has been saved, and
            // executePendingTransactions runs it right away instead of later on the main loop.
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
            manager.executePendingTransactions();
        } catch (IllegalStateException | NullPointerException ignored) {
            Log.d(tag, "fragment transaction exception on custom_progress_dialog", ignored);
        }
    }

    public void clearViewData() {
        Log.d(logTag, "clearAllViewData: ");
        setTitle("");
        setMessage("");

    }

    /**
     * Returns the ad container layout, not the inflated root view.
     */
    public View getRootView() {
        return adContainer;
    }


    /**
     * With a listener present the dialog stays open, and closing it is left to the listener's
     * onDone.
     */
    public void handleCancellation() {
        Log.d(logTag, "handleCancelation: ");
        if (this.cancelListener != null) {
            cancelListener.onDone();
            return;
        }

        dismissAllowingStateLoss();
    }

    /**
     * Also true before the views exist.
     */
    public boolean isTitleEmpty() {
        return titleView == null || titleView.getText().length() == 0;
    }

    /**
     * A null argument leaves any earlier URI in place.
     */
    public void setFileUri(String fileUri) {
        if (fileUri != null)
            this.fileUri = Uri.parse(fileUri);
    }
}

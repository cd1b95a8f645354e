package app.rating;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.draranor.noice_reducer.R;

/**
 * The tools' progress dialog: title, message and percentage with a cancel button while a job runs;
 * then the result with open, share and OK, or an error with OK. Updates that arrive before the
 * view exists are kept and applied once it does. The host hears of every step through Callbacks.
 */
public class ProgressDialogFragment extends DialogFragment {

    /** What the dialog tells its host. */
    public interface Callbacks {
        /** The dialog's view is created; the host may fill the ad holder. */
        void onDialogViewCreated();

        /** The dialog is shown on screen. */
        void onLayoutReady();

        /** Cancel was pressed while the job runs. */
        void onProcessDone();

        /** Open was pressed on the result. */
        void onUserDataUpdated();

        /** Share was pressed on the result. */
        void openSavedFile();

        /** Back was pressed on a finished dialog: it closes and the host goes back too. */
        void goBack();

        /** The ad holder was hidden. */
        void onAdDismissed();

        /** The view, and with it the ad holder, is going away. */
        void onAdHolderDestroyed();

        /** The dialog was closed, by OK, back or the host. */
        void onDialogClosed();
    }

    private Callbacks listener;
    private TextView titleView, messageView, percentView;
    private ProgressBar progressBar;
    private View processingLayout, finishLayout;
    private Button openButton, shareButton;
    private LinearLayout adHolder;

    private String title;
    private String message;
    private int progress;
    private boolean finished;
    private boolean success;
    private boolean cancelled;
    private int adVisibility = View.VISIBLE;
    private int adMargin = -1;

    public void attachListener(Callbacks listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A dialog restored by the system gets its host back here.
        if (listener == null && context instanceof Callbacks) {
            listener = (Callbacks) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_tools_progress, container, false);
        titleView = root.findViewById(R.id.tools_progress_title);
        messageView = root.findViewById(R.id.tools_progress_message);
        percentView = root.findViewById(R.id.tools_progress_percent);
        progressBar = root.findViewById(R.id.tools_progress_bar);
        processingLayout = root.findViewById(R.id.tools_processing_layout);
        finishLayout = root.findViewById(R.id.tools_finish_layout);
        openButton = root.findViewById(R.id.tools_open_button);
        shareButton = root.findViewById(R.id.tools_share_button);
        adHolder = root.findViewById(R.id.tools_ad_holder);

        root.findViewById(R.id.tools_cancel_button).setOnClickListener(v -> {
            cancelled = true;
            if (listener != null) listener.onProcessDone();
        });
        openButton.setOnClickListener(v -> {
            if (listener != null) listener.onUserDataUpdated();
        });
        shareButton.setOnClickListener(v -> {
            if (listener != null) listener.openSavedFile();
        });
        root.findViewById(R.id.tools_ok_button).setOnClickListener(v -> dismissAllowingStateLoss());
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        applyState();
        if (listener != null) listener.onDialogViewCreated();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            // Back is ignored while the job runs; once finished it closes the dialog and the host
            // goes back as well.
            getDialog().setOnKeyListener((dialog, keyCode, event) -> {
                if (keyCode != KeyEvent.KEYCODE_BACK) return false;
                if (finished && event.getAction() == KeyEvent.ACTION_UP) {
                    dismissAllowingStateLoss();
                    if (listener != null) listener.goBack();
                }
                return true;
            });
        }
        if (listener != null) listener.onLayoutReady();
    }

    @Override
    public void onDestroyView() {
        if (listener != null) listener.onAdHolderDestroyed();
        super.onDestroyView();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) listener.onDialogClosed();
    }

    public View getAdContainer() {
        return adHolder;
    }

    public void setAdHolderVisibility(int visibility) {
        boolean hidden = adVisibility == View.VISIBLE && visibility != View.VISIBLE;
        adVisibility = visibility;
        applyState();
        if (hidden && listener != null) listener.onAdDismissed();
    }

    /** Top margin of the ad holder, in pixels. */
    public void setAdHolderMargin(int margin) {
        adMargin = margin;
        applyState();
    }

    public void setTitle(String title) {
        this.title = title;
        applyState();
    }

    public void setMessage(String message) {
        this.message = message;
        applyState();
    }

    /** @param progress percentage, 0 to 100 */
    public void setProgress(int progress) {
        this.progress = progress;
        applyState();
    }

    /**
     * Shows the result. A success offers open and share and names the saved path when one is
     * known; a failure offers OK only, and the failure of a cancelled job closes the dialog.
     */
    public void finishProcessing(boolean success, String path) {
        if (cancelled && !success) {
            dismissAllowingStateLoss();
            return;
        }
        this.finished = true;
        this.success = success;
        if (success) {
            progress = 100;
            title = text(R.string.tools_done);
            message = path != null ? text(R.string.tools_saved_to, path) : text(R.string.tools_saved);
        } else {
            title = text(R.string.error);
            message = text(R.string.processing_failed);
        }
        applyState();
    }

    public void showCompressionResult(String path) {
        finishProcessing(true, path);
    }

    public void showErrorMessage(String message) {
        this.finished = true;
        this.success = false;
        this.title = text(R.string.error);
        this.message = message;
        applyState();
    }

    public void showSeekMessage() {
        setMessage(text(R.string.tools_seek_message));
    }

    public void forceClose() {
        dismissAllowingStateLoss();
    }

    /** Shows the kept state again, with the ad holder visible. */
    public void refresh() {
        adVisibility = View.VISIBLE;
        applyState();
    }

    private String text(int res, Object... args) {
        Context context = getContext();
        return context == null ? "" : context.getString(res, args);
    }

    private void applyState() {
        if (titleView == null) return;
        titleView.setText(title != null ? title : getString(R.string.processing));
        messageView.setText(message != null ? message : "");
        progressBar.setProgress(progress);
        percentView.setText(progress + "%");
        processingLayout.setVisibility(finished ? View.GONE : View.VISIBLE);
        finishLayout.setVisibility(finished ? View.VISIBLE : View.GONE);
        openButton.setVisibility(success ? View.VISIBLE : View.GONE);
        shareButton.setVisibility(success ? View.VISIBLE : View.GONE);
        adHolder.setVisibility(adVisibility);
        if (adMargin >= 0 && adHolder.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) adHolder.getLayoutParams()).topMargin = adMargin;
            adHolder.requestLayout();
        }
    }
}

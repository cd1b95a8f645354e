package app.ui.dialogs;

/**
 * The retry button of PremiumErrorDialog.
 */
public interface RetryCallback {
    void onRetry();
}

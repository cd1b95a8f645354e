package app.audio;

/**
 * Callbacks carrying status, message and error strings.
 */
public interface ActionListener {
    void onStatus(String status);

    void onMessage(String message);

    void onFailure2(String error);
}

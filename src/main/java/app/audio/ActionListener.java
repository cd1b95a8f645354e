package app.audio;

/**
 * Callbacks carrying status, message and finish message strings (a result or a failure).
 */
public interface ActionListener {
    void onStatus(String status);

    void onMessage(String message);

    void onFinishMessage(String message);
}

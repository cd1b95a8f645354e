package app.rating;

/**
 * One update for the tools' progress dialog: a title and a message, a percentage, or the finish
 * state with the result path. Fields an update does not carry stay null, 0 or false.
 */
public class ProgressUpdate {
    private String title;
    private String message;
    private int progress;
    private String resultPath;
    private boolean success;

    public ProgressUpdate(String title, String message) {
        this.title = title;
        this.message = message;
    }

    public ProgressUpdate(int progress) {
        this.progress = progress;
    }

    public ProgressUpdate(String resultPath, boolean success) {
        this.resultPath = resultPath;
        this.success = success;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public int getProgress() {
        return progress;
    }

    public String getResultPath() {
        return resultPath;
    }

    public boolean isSuccess() {
        return success;
    }
}

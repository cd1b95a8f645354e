package app.media;

/**
 * Node names in the review database.
 */
public class MediaKeys {
    /** Node the reviews of one app version are pushed under. */
    public static final String KEY = "reviews";
}

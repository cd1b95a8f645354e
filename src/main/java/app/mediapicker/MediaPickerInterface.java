package app.mediapicker;

import com.brarazo.mediapicker.domain.enums.LayoutMode;
import com.brarazo.mediapicker.domain.enums.MediaType;

import java.util.List;

import evbetix.MediaModel;

/**
 * What the picker's views (browse, folder list, media list, search) ask of the screen that hosts
 * them. refresh, scrollToTop and clearSelection keep the names the views call them by: the
 * browse view's action button, the retry after a lasting denial, and the plain retry.
 */
public interface MediaPickerInterface {

    MediaType getMediaType();

    LayoutMode getLayoutMode();

    /** Opens the system's file browser, whose choice comes back as picked URIs. */
    void refresh();

    /** Opens the app's permission settings, the only way left after a lasting denial. */
    void scrollToTop();

    /** Asks for the media permission again. */
    void clearSelection();

    /** Whether a long press starts choosing several items. */
    boolean isMultiSelectEnabled();

    /** Whether the media lists keep slots for ads. */
    boolean isAdsEnabled();

    /** Whether each item shows its "more" button. */
    boolean isMoreButtonEnabled();

    /** Takes the item the user chose. */
    void onMediaSelected(MediaModel media);

    /** Takes the items the user chose together. */
    void onMediaListSelected(List<? extends MediaModel> media);
}

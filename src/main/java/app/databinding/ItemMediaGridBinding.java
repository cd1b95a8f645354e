/*
 * Resolves the views of one grid cell of layout item_media_grid once by id, so a grid adapter
 * fills a cell through the fields. inflate creates the cell and bind wraps one that is already
 * inflated.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.draranor.noice_reducer.R;

/** Binding for layout/item_media_grid.xml, written by hand: the views the code uses. */
public final class ItemMediaGridBinding implements ViewBinding {
    private final View rootView;
    public final ImageView thumbnail;
    public final ImageView checkIcon;
    public final ImageView more;
    public final TextView nameText;
    public final TextView dateText;

    /**
     * No view is checked here; an id missing from the layout leaves its field null until it is
     * used.
     */
    private ItemMediaGridBinding(View rootView) {
        this.rootView = rootView;
        this.thumbnail = rootView.findViewById(R.id.thumbnail);
        this.checkIcon = rootView.findViewById(R.id.check_icon);
        this.more = rootView.findViewById(R.id.more);
        this.nameText = rootView.findViewById(R.id.name_text);
        this.dateText = rootView.findViewById(R.id.date_text);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static ItemMediaGridBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params during inflation; the cell joins it through
        // addView, and only when attachToParent is true.
        View root = inflater.inflate(R.layout.item_media_grid, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static ItemMediaGridBinding bind(View root) {
        return new ItemMediaGridBinding(root);
    }
}

/*
 * Holds the views of one row of layout item_list, each found once by id when the binding is made,
 * so an adapter reads fields instead of searching the view tree on every bind. inflate builds the
 * row and passes it to bind, which wraps a root that is already inflated.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.draranor.noice_reducer.R;

/** Binding for layout/item_list.xml, written by hand: the views the code uses. */
public final class ItemListBinding implements ViewBinding {
    private final View rootView;
    public final View container;
    public final ImageView thumbnail;
    public final TextView titleText;
    public final TextView durationText;
    public final TextView dateText;
    public final ImageView checkIcon;
    public final ImageView more;

    /**
     * A field is null when the layout has no view with that id, since findViewById returns null
     * rather than throwing.
     */
    private ItemListBinding(View rootView) {
        this.rootView = rootView;
        this.container = rootView.findViewById(R.id.container);
        this.thumbnail = rootView.findViewById(R.id.thumbnail);
        this.titleText = rootView.findViewById(R.id.title_text);
        this.durationText = rootView.findViewById(R.id.duration_text);
        this.dateText = rootView.findViewById(R.id.date_text);
        this.checkIcon = rootView.findViewById(R.id.check_icon);
        this.more = rootView.findViewById(R.id.more);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static ItemListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing the parent with attach false lets the inflater give the root the parent's layout
        // params; attaching is left to addView, which needs a non-null parent.
        View root = inflater.inflate(R.layout.item_list, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static ItemListBinding bind(View root) {
        return new ItemListBinding(root);
    }
}

/*
 * Gives the search screen direct fields for its search button, text field and the frame it shows
 * content in. Each is looked up once by id from the root that inflate creates or bind receives.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import androidx.viewbinding.ViewBinding;
import com.draranor.noice_reducer.R;

/** Binding for layout/nc_fragment_search.xml, written by hand: the views the code uses. */
public final class NcFragmentSearchBinding implements ViewBinding {
    private final View rootView;
    public final ImageButton searchButton;
    public final EditText searchField;
    public final FrameLayout fragmentContainer;

    /**
     * Each lookup is cast to the field's type, so a view of another class under one of these ids
     * throws ClassCastException here.
     */
    private NcFragmentSearchBinding(View rootView) {
        this.rootView = rootView;
        this.searchButton = rootView.findViewById(R.id.search_button);
        this.searchField = rootView.findViewById(R.id.search_field);
        this.fragmentContainer = rootView.findViewById(R.id.fragment_container);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static NcFragmentSearchBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The root is attached by hand after inflation, so with attachToParent true the parent
        // must not be null.
        View root = inflater.inflate(R.layout.nc_fragment_search, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static NcFragmentSearchBinding bind(View root) {
        return new NcFragmentSearchBinding(root);
    }
}

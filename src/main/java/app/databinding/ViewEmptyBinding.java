/*
 * Wraps the root of layout view_empty without looking up any child view, so callers get only
 * getRoot.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.viewbinding.ViewBinding;
import com.draranor.noice_reducer.R;

/** Binding for layout/view_empty.xml, written by hand: the views the code uses. */
public final class ViewEmptyBinding implements ViewBinding {
    private final View rootView;

    private ViewEmptyBinding(View rootView) {
        this.rootView = rootView;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static ViewEmptyBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // As in the other bindings, the parent gives layout params during inflation, and the root
        // is added to it only when attachToParent is true.
        View root = inflater.inflate(R.layout.view_empty, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static ViewEmptyBinding bind(View root) {
        return new ViewEmptyBinding(root);
    }
}

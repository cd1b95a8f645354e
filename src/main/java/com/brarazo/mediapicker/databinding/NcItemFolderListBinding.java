/*
 * Holds one folder list row's views, found by id once when the binding is made, so callers can
 * read them without repeated lookups.
 */
package com.brarazo.mediapicker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.draranor.noice_reducer.R;

/** Binding for layout/nc_item_folder_list.xml, written by hand: the views the code uses. */
public final class NcItemFolderListBinding implements ViewBinding {
    private final View rootView;
    public final ImageView thumb;
    public final TextView durationText;
    public final TextView titleText;
    public final TextView sizeText;

    /**
     * An id absent from the row layout leaves its field null.
     */
    private NcItemFolderListBinding(View rootView) {
        this.rootView = rootView;
        this.thumb = rootView.findViewById(R.id.thumb);
        this.durationText = rootView.findViewById(R.id.duration_text);
        this.titleText = rootView.findViewById(R.id.title_text);
        this.sizeText = rootView.findViewById(R.id.size_text);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static NcItemFolderListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated unattached so the row's own view is returned. With attachToParent true, it is
        // added to a parent that must not be null.
        View root = inflater.inflate(R.layout.nc_item_folder_list, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static NcItemFolderListBinding bind(View root) {
        return new NcItemFolderListBinding(root);
    }
}

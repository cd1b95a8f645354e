/*
 * Holds the media list screen's views, each found by id in the root once at construction. Callers
 * get a binding either by inflating the layout or by wrapping a root they already have.
 */
package com.brarazo.mediapicker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import com.draranor.noice_reducer.R;

/** Binding for layout/nc_fragment_media_list.xml, written by hand: the views the code uses. */
public final class NcFragmentMediaListBinding implements ViewBinding {
    private final View rootView;
    public final SwipeRefreshLayout swipeRefresh;
    public final RecyclerView recyclerView;
    public final ProgressBar progressBar;
    public final TextView emptyText;
    public final Button retryButton;
    public final Button settingsButton;

    /**
     * Lookups run over the root's subtree. An id the layout lacks leaves that field null, with no
     * error raised here.
     */
    private NcFragmentMediaListBinding(View rootView) {
        this.rootView = rootView;
        this.swipeRefresh = rootView.findViewById(R.id.swipe_refresh);
        this.recyclerView = rootView.findViewById(R.id.recycler_view);
        this.progressBar = rootView.findViewById(R.id.progress_bar);
        this.emptyText = rootView.findViewById(R.id.empty_text);
        this.retryButton = rootView.findViewById(R.id.retry_button);
        this.settingsButton = rootView.findViewById(R.id.settings_button);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static NcFragmentMediaListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The root is inflated unattached so inflate can return it, then added to the parent only
        // when attachToParent is true. A null parent works only when attachToParent is false.
        View root = inflater.inflate(R.layout.nc_fragment_media_list, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    /**
     * Wraps an already inflated root without inflating anything.
     */
    public static NcFragmentMediaListBinding bind(View root) {
        return new NcFragmentMediaListBinding(root);
    }
}

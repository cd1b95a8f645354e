/*
 * Looks up the browse screen's views once by id and exposes them as fields. inflate builds the
 * layout and bind wraps an existing root, and both paths end in the same lookup.
 */
package com.brarazo.mediapicker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import com.draranor.noice_reducer.R;

/** Binding for layout/nc_fragment_browse_media.xml, written by hand: the views the code uses. */
public final class NcFragmentBrowseMediaBinding implements ViewBinding {
    private final View rootView;
    public final SwipeRefreshLayout refreshLayout;
    public final View browseFragment;
    public final Button actionButton;
    public final TextView infoText;
    public final Button retryButton;

    /**
     * findViewById returns null for an id the layout lacks, and the field then stays null; nothing
     * here checks for that.
     */
    private NcFragmentBrowseMediaBinding(View rootView) {
        this.rootView = rootView;
        this.refreshLayout = rootView.findViewById(R.id.refresh_layout);
        this.browseFragment = rootView.findViewById(R.id.browse_fragment);
        this.actionButton = rootView.findViewById(R.id.action_button);
        this.infoText = rootView.findViewById(R.id.info_text);
        this.retryButton = rootView.findViewById(R.id.retry_button);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static NcFragmentBrowseMediaBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated unattached so the layout's own root is returned. When asked, it is added to the
        // parent by hand, which needs a non-null parent.
        View root = inflater.inflate(R.layout.nc_fragment_browse_media, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static NcFragmentBrowseMediaBinding bind(View root) {
        return new NcFragmentBrowseMediaBinding(root);
    }
}

/*
 * Hosts the outputs screen and passes each listener event on to the fragment in
 * fragment_container. onCreate sets the layout, makes the toolbar the action bar with the outputs
 * title and an up arrow, then calls initBaseViews. Each event looks up the container's fragment
 * again, casts it to OutputsFragment and calls the matching method: reload, updateSelection,
 * search, filter or sortBy. Search, filter and order calls catch and log their exceptions.
 */
package com.draranor.noice_reducer.outputs;

import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.draranor.noice_reducer.AppUtils;
import com.draranor.noice_reducer.R;
import com.draranor.noice_reducer._enum.OrderBy;
import com.draranor.noice_reducer.base.BaseActivity;
import com.draranor.noice_reducer.utilities.Constant;

/**
 * Forwards search, filter, sort, selection and refresh events to the OutputsFragment in
 * fragment_container.
 */
public class OutputsActivity extends BaseActivity
        implements OutputsFragment.OutputsListener {

    private Toolbar toolbar;
    /**
     * Only the last lookup is held here, and every reader calls refreshFragment first, so it is
     * never read stale.
     */
    private Fragment currentFragment;

    private void refreshFragment() {
        currentFragment = findFragment();
    }

    @Override
    public void onUpdateComplete() {

    }

    @Override
    public void onRefresh() {
        // The fragment is looked up again on every event, so the call reaches whatever fragment
        // currently occupies the container.
        refreshFragment();
        if (currentFragment != null) {
            ((OutputsFragment) currentFragment).reload();
        }
    }

    @Override
    public void onSelectionChanged(SparseBooleanArray selectedIds) {
        refreshFragment();
        if (currentFragment != null) {
            ((OutputsFragment) currentFragment).updateSelection(selectedIds);
        }
    }

    @Override
    public void onBackNavigation() {
        // The fragment's back request is treated exactly like the system back button.
        onBackPressed();
    }

    @Override
    public void performSearch(String keyword) {
        Log.d("SearchModule",
                "performSearch: is invoked");
        // Any exception is logged here, including a failed cast if the container holds
        // another fragment type.
        try {
            // escape single quotes in the search keyword
            keyword = keyword.replace("'", "''");
            // By this point a search for don't has become don''t.
            refreshFragment();

            if (currentFragment != null) {
                ((OutputsFragment) currentFragment).search(keyword);
            }
        } catch (Exception e) {
            Log.e("SearchModule", "performSearch failed", e);
        }
    }

    @Override
    public void onFilterChanged(String filterQuery) {
        try {
            refreshFragment();
            if (currentFragment != null) {
                ((OutputsFragment) currentFragment).filter(filterQuery);
            }
        } catch (Exception e) {
            Log.e("SearchModule", "onFilterChanged failed", e);
        }
    }

    @Override
    public void onOrderChanged(OrderBy newOrder) {
        try {
            refreshFragment();
            if (currentFragment != null) {
                ((OutputsFragment) currentFragment).sortBy(newOrder);
            }
        } catch (Exception e) {
            Log.e("SearchModule", "onOrderChanged failed", e);
        }
    }


    /**
     * Returns null while the container is empty, and each caller checks for that before casting.
     */
    public Fragment findFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the toolbar lookup below can find R.id.toolbar.
        setContentView(R.layout.activity_outputs);

        // The "is_from_output_activity" preference is written only for free users.
        if (Constant.userType == Constant.Type.FREE) {
            AppUtils.savePreference("is_from_output_activity", true,
                    this);
        }

        // If the action bar is missing, the exception is printed and the title and up arrow stay
        // unset.
        try {
            toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle(getResources().getString(R.string.outputs));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // The up arrow acts as back instead of opening a parent screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        initBaseViews();
    }
}

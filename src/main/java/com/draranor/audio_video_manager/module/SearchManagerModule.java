package com.draranor.audio_video_manager.module;

import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import com.draranor.noice_reducer.R;
import com.draranor.noice_reducer._enum.OrderBy;

/**
 * A screen with a search bar in its action bar (R.menu.search_module_menu): the typed text and the
 * chosen sort order are handed to the subclass's hooks. initModule sets the screen up (initViews)
 * once the subclass has set its layout and action bar.
 */
public abstract class SearchManagerModule extends AppCompatActivity {

    public enum ListType {
        LIST, GRID
    }

    /** Builds the screen's views. */
    public abstract void initViews();

    /** The action bar's up button. */
    public abstract void navigateBack();

    /** The search text; "" when the search is cleared or closed. */
    public abstract void onSearchQueryChanged(String query);

    /** A filter narrowing the list, null for all (this search bar sets none). */
    public abstract void onSearchFilterChanged(String filter);

    public abstract void onOrderByChanged(OrderBy orderBy);

    public abstract void onListTypeChanged(ListType listType);

    protected void initModule() {
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_module_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.search_module_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint(getString(R.string.picker_search_hint));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                onSearchQueryChanged(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                onSearchQueryChanged(newText);
                return true;
            }
        });
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                onSearchQueryChanged("");
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            navigateBack();
        } else if (id == R.id.search_module_sort_title) {
            onOrderByChanged(OrderBy.TITLE);
        } else if (id == R.id.search_module_sort_size) {
            onOrderByChanged(OrderBy.SIZE);
        } else if (id == R.id.search_module_sort_duration) {
            onOrderByChanged(OrderBy.DURATION);
        } else if (id == R.id.search_module_sort_date) {
            onOrderByChanged(OrderBy.LAST_MODIFIED);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}

/*
 * Shows saved outputs in a three-page tabbed pager and passes search text, filter and sort order
 * to whichever page fragment is on screen. The starting tab comes from an intent extra or, when
 * there are no extras, from the last saved processor type. The search values are kept in fields so
 * that, 500 ms after a tab is selected, they can be applied again to the page now shown; the page
 * being left is refreshed after the same delay. Page fragments are looked up by their pager tag
 * each time, not held as lasting references. Ads are requested only for users who are not
 * subscribed.
 */
package com.draranor.audio_video_manager.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.draranor.noice_reducer._enum.OrderBy;
import com.draranor.noice_reducer.utilities.User;
import com.draranor.audio_video_manager.module.SearchManagerModule;
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory;

import adapter.OutputPagerAdapter;
import ads.AdBannerLoader;
import ads.AdPolicy;
import app.media.AppState;
import app.util.ActionCounter;
import app.util.NetworkChecker;
import app.util.ProcessorPrefs;
import pages.OutputPageFragment;

import com.draranor.noice_reducer.R;

public class OutputsActivity extends SearchManagerModule {

    private Toolbar toolbar;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private OutputPagerAdapter pagerAdapter;

    private String searchQuery, searchFilter;
    private OrderBy orderBy;
    private Handler handler;

    private Fragment currentFragment;

    /**
     * Pages are added in this order: 0 noise reducer, 1 converter, 2 cutter. An offscreen limit of
     * 2 keeps all three pages alive, so each one can still be found by its tag.
     */
    private void setupViewPager(ViewPager viewPager) {
        pagerAdapter = new OutputPagerAdapter(getSupportFragmentManager(), this);
        pagerAdapter.addPage(getResources().getString(R.string.noise_reducer));
        pagerAdapter.addPage(getResources().getString(R.string.audio_converter));
        pagerAdapter.addPage(getResources().getString(R.string.audio_cutter));

        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(2);
        // Uses the viewPager field, not the parameter, so initTabs must assign the field before
        // calling this method.
        selectFocusedTab();
    }

    private void showBannerAd() {

        // The ad holder view is looked up again on each line. It gets a white background and no
        // padding before the banner loads into it.
        findViewById(R.id.ad_holder).setBackgroundColor(Color.WHITE);
        findViewById(R.id.ad_holder).setPadding(0, 0, 0, 0);
        AdBannerLoader adBannerLoader = new AdBannerLoader(this);
        adBannerLoader.load(findViewById(R.id.ad_holder));
    }

    private void refreshCurrentFragment() {
        currentFragment = getCurrentFragment();
    }

    /**
     * The position is captured now, and the fragment is looked up only when the 500 ms delay ends.
     * If the page is gone by then, or is not an OutputPageFragment, the error is swallowed.
     */
    private void scheduleFragmentRefresh(final int position) {

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    OutputPageFragment currentFragment = (OutputPageFragment) getFragmentAt(position);
                    if (currentFragment != null) {
                        currentFragment.refresh();
                    }
                } catch (Exception e) {

                }
            }
        }, 500);
    }

    /**
     * If extras exist but have no FOCUSED_TAB, the value is null and falls back to NR_AUDIO. For
     * example, an extra of AUDIO_CUTTER returns 2.
     */
    private int getFocusedTabIndex() {

        ProcessorsFactory.ProcessorType processorType = ProcessorsFactory.ProcessorType.NR_AUDIO;
        try {
            if (getIntent().getExtras() != null) {
                processorType = (ProcessorsFactory.ProcessorType) getIntent().getExtras().get("FOCUSED_TAB");
            } else {
                processorType = ProcessorPrefs.getLastProcessorType(this);
            }
        } catch (Exception e) {

        }

        if (processorType == null) {
            processorType = ProcessorsFactory.ProcessorType.NR_AUDIO;
        }

        // Returned indices must match the addPage order in setupViewPager.
        switch (processorType) {
            case AUDIO_CONVERTER: {
                return 1;
            }
            case AUDIO_CUTTER: {
                return 2;
            }
            case NR_AUDIO:
            default:
                return 0;
        }
    }

    private void showAdsIfAllowed() {

        // A placeholder is chosen only when online and AdPolicy says unavailable. In every other
        // case, including offline, a banner load is tried.
        if (NetworkChecker.isConnected(this) && !AdPolicy.isAvailable(this)) {
            showAdPlaceholder();
        } else {
            showBannerAd();
        }
    }
    /**
     * The body is empty, so the placeholder branch shows nothing.
     */
    private void showAdPlaceholder() {
    }

    private boolean isSubscribed() {
        // Reads the current value of User.userType. Any type other than SUBSCRIBED counts as not
        // subscribed.
        return User.userType.getValue() == User.Type.SUBSCRIBED;
    }

    private void selectFocusedTab() {
        int currentIndex = getFocusedTabIndex();
        viewPager.setCurrentItem(currentIndex);
    }

    private void initTabs() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // A no-argument Handler posts to the thread that built it, here the UI thread. It must
        // exist before the listeners below can fire.
        handler = new Handler();

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // Posting only happens when some search state was set. The runnable reads the
                // fields when it runs, so changes made during the delay are used.
                if (searchQuery != null || searchFilter != null || orderBy != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            applySearchFilters(searchQuery, orderBy, searchFilter);
                        }
                    }, 500);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Refreshes the page being left, not the one that was just selected.
                scheduleFragmentRefresh(tab.getPosition());
            }
        });
    }

    @Override
    public void initViews() {
        AppState.update();
        initTabs();
    }

    @Override
    public void navigateBack() {
        onBackPressed();
    }

    @Override
    public void onSearchQueryChanged(String query) {
        try {
            searchQuery = query;
            // The cast assumes every pager page is an OutputPageFragment. A ClassCastException or
            // any other failure is swallowed, and the query stays saved in the field.
            refreshCurrentFragment();

            if (currentFragment != null) {
                ((OutputPageFragment) currentFragment).setSearchQuery(query);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onSearchFilterChanged(String filter) {
        try {
            searchFilter = filter;
            // Same flow as onSearchQueryChanged: store the value first so a later tab switch can
            // reapply it.
            refreshCurrentFragment();

            if (currentFragment != null) {
                ((OutputPageFragment) currentFragment).setSearchFilter(filter);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onOrderByChanged(OrderBy orderBy) {
        try {
            this.orderBy = orderBy;
            // The field is assigned before the lookup, so a tab switch will reapply this order
            // even if no fragment is found now.
            refreshCurrentFragment();

            if (currentFragment != null) {
                ((OutputPageFragment) currentFragment).setOrderBy(orderBy);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onListTypeChanged(ListType listType) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The counter goes up after the parent runs, and also for toolbar navigation and
        // navigateBack, since both call this method.
        ++ActionCounter.count;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outputs_avm);


        try {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle(getResources().getString(R.string.outputs));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }


        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Toolbar setup comes before the module is initialised and before any ad request.
        initModule();

        if (!isSubscribed()) showAdsIfAllowed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    // Pager fragments are tagged "android:switcher:<pagerId>:<position>"
    public Fragment getCurrentFragment() {
        // Returns null if the fragment for the current page has not been created yet.
        return getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + viewPager.getCurrentItem());
    }

    public Fragment getFragmentAt(int index) {
        try {
            return getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + index);
        } catch (Exception ex) {
            // If the lookup by index throws, the page currently shown is returned instead of the
            // one asked for.
            return getCurrentFragment();
        }
    }

    public void applySearchFilters(String searchQuery, OrderBy orderBy, String searchFilter) {

        try {
            // Resolves the page now shown; callers delay this call so the pager has settled on the
            // new tab.
            refreshCurrentFragment();

            if (currentFragment != null) {
                ((OutputPageFragment) currentFragment).applySearchFilters(searchQuery, this.orderBy, searchFilter);
            }
        } catch (Exception e) {

        }
    }
}

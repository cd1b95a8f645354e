package adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import pages.OutputPageFragment;

/**
 * Pages of the outputs tab, one per added title; the title decides which outputs the page lists
 * (see {@link OutputPageFragment#forTitle}). getItem returns the page the pager shows at a
 * position, also one the fragment manager kept from an earlier adapter.
 */
public class OutputPagerAdapter extends FragmentPagerAdapter {

    private final Context context;

    private final List<String> titles = new ArrayList<>();

    private final SparseArray<Fragment> pages = new SparseArray<>();

    public OutputPagerAdapter(FragmentManager fragmentManager, Context context) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
    }

    public void addPage(String title) {
        titles.add(title);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        Fragment page = pages.get(position);
        if (page == null) {
            page = OutputPageFragment.forTitle(context, titles.get(position));
            pages.put(position, page);
        }
        return page;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The fragment manager hands back the page it kept under the pager's tag, if any.
        Fragment page = (Fragment) super.instantiateItem(container, position);
        pages.put(position, page);
        return page;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}

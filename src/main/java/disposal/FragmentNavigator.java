/*
 * Adds fragments to one container view through a FragmentManager, tagging each fragment and
 * deciding whether to push a back stack entry. Both public methods go through commitFragment. It
 * skips the tag that is already current, and for back-stack adds it also skips when state is saved
 * or a "noise_reducer" fragment remains. When a fragment with the tag already exists, it pops back
 * to that fragment instead of adding a duplicate.
 */
package disposal;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class FragmentNavigator {

    private final FragmentManager fragmentManager;

    private final Activity activity;

    private final int containerId;

    public FragmentNavigator(Activity activity, FragmentManager manager, int containerViewId) {

        this.activity = activity;

        this.fragmentManager = manager;

        this.containerId = containerViewId;

    }

    private int getContainerId() {

        return this.containerId;

    }

    /**
     * In both modes the fragment is added with transaction.add, never replaced. isReplace only
     * decides whether a back stack entry is recorded.
     */
    private void commitFragment(Fragment fragment,

                                boolean isReplace,

                                boolean storeInBackstack,

                                String fragmentTag) {

        if (getCurrentFragment() != null &&

                getCurrentFragment().getTag() != null &&

                getCurrentFragment().getTag().equals(fragmentTag)) {

            return;

        }

        if (storeInBackstack) {

            // For calls with storeInBackstack, nothing happens once the manager has saved state.
            if (this.fragmentManager.isStateSaved()) return;

            this.fragmentManager.popBackStack(fragment.getTag(), FragmentManager.POP_BACK_STACK_INCLUSIVE);

            Fragment jalleRiaFragment = fragmentManager

                    .findFragmentByTag("noise_reducer");

            // If a fragment tagged "noise_reducer" is found after the pop, the add is abandoned.
            if (jalleRiaFragment != null) return;

        }

        // The fragment already exists: pop back stack entries above it instead of adding it again.
        if (fragmentManager.findFragmentByTag(fragmentTag) != null) {

            // Walks from the top entry down, popping each entry until it reaches the one named
            // fragmentTag. With a stack [a, b, c] and tag "a", c and then b are popped. If no
            // entry has that name, every entry is popped.
            for (int idx = fragmentManager.getBackStackEntryCount() - 1; idx >= 0; --idx) {

                String name = fragmentManager.getBackStackEntryAt(idx).getName();

                if (name.equals(fragmentTag)) break;

                fragmentManager.popBackStack(name, FragmentManager.POP_BACK_STACK_INCLUSIVE);

            }

            return;

        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();

        if (isReplace) {

            // The entry is named after the tag so the loop above can find it by name.
            transaction.addToBackStack(fragmentTag);

        }

        transaction.add(getContainerId(), fragment, fragmentTag);

        // commit would throw IllegalStateException after state is saved, so
        // commitAllowingStateLoss is used in that case.
        if (fragmentManager.isStateSaved()) {

            transaction.commitAllowingStateLoss();

        } else {

            transaction.commit();

        }

    }

    /**
     * Returns the fragment currently in the container, or null.
     */
    public Fragment getCurrentFragment() {

        return fragmentManager.findFragmentById(getContainerId());

    }

    /**
     * Records a back stack entry and skips the state-saved and "noise_reducer" checks.
     */
    public void replaceFragment(Fragment fragment, String tag) {

        commitFragment(fragment, true, false, tag);

    }

    /**
     * Records no back stack entry but goes through the pop, state-saved and "noise_reducer"
     * checks.
     */
    public void addFragment(Fragment fragment, String tag) {

        commitFragment(fragment, false, true, tag);

    }

}

/*
 * Fragment base that keeps its own root view, context and host activity, so subclasses can still
 * reach them when the framework getters return null. attachHost stores the context and
 * inflateRootView creates the view. getView and findViewById read only the stored view, so
 * inflateRootView must run before them.
 */
package disposal;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public class BaseFragment extends Fragment {
    protected Context fallbackContext;
    protected View rootView;
    protected Activity hostActivity;

    @Override
    public Context getContext() {
        if (super.getContext() != null) {
            return super.getContext();
        }
        return this.fallbackContext;
    }

    protected FragmentActivity getHostActivity() {
        if (super.getActivity() != null) {
            return getActivity();
        }
        // attachHost casts on store, so this field holds a FragmentActivity or null.
        return (FragmentActivity) this.hostActivity;
    }

    @Override
    public View getView() {
        // Returns only the stored root view, which is null until inflateRootView runs.
        return this.rootView;
    }

    protected <T extends View> T findViewById(int viewId) {
        return this.rootView.findViewById(viewId);
    }

    protected void attachHost(Context context) {
        this.fallbackContext = context;
        // A context that is not a FragmentActivity throws ClassCastException here.
        this.hostActivity = (FragmentActivity) context;
    }

    protected void inflateRootView(int layoutRes, LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false, so the view is not added to the container here.
        this.rootView = inflater.inflate(layoutRes, container, false);
    }
}

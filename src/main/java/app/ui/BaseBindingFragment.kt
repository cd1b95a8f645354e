package app.ui

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding

/**
 * A fragment whose view is a view binding: the binding lives from onCreateView to onDestroyView,
 * and setupViews runs once it is there.
 */
abstract class BaseBindingFragment<B : ViewBinding>(
    private val inflate: (LayoutInflater, ViewGroup?, Boolean) -> B
) : Fragment() {

    private var _binding: B? = null

    /** Only valid while the view exists; see isBindingReady. */
    val binding: B get() = _binding!!

    protected val handler = Handler(Looper.getMainLooper())

    fun isBindingReady(): Boolean = _binding != null && isAdded

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    open fun setupViews() {}

    /** Adds a child fragment into the container view. */
    fun addFragment(container: View, fragment: Fragment, fragmentTag: String) {
        childFragmentManager.beginTransaction()
            .add(container.id, fragment, fragmentTag)
            .commit()
    }

    /** Shows a child fragment in the container view, on the back stack under its tag. */
    fun replaceFragment(
        container: View,
        fragment: Fragment,
        tag: String,
        enterAnim: Int,
        exitAnim: Int,
        popEnterAnim: Int,
        popExitAnim: Int
    ) {
        childFragmentManager.beginTransaction()
            .setCustomAnimations(enterAnim, exitAnim, popEnterAnim, popExitAnim)
            .replace(container.id, fragment, tag)
            .addToBackStack(tag)
            .commit()
    }
}

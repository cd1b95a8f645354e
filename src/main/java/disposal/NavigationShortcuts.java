/*
 * Wraps a FragmentNavigator with one method per screen, each pairing a new fragment instance with
 * a fixed tag. Only the noise-reducer screen uses addFragment. The other screens use
 * replaceFragment and so get a back stack entry.
 */
package disposal;

import app.jalleria.ui.AudioRecorderFragment;
import app.jalleria.ui.JalleRiaFragment;
import app.jalleria.ui.OptionSelectionFragment;
import app.jalleria.ui.OutputFragment;

public class NavigationShortcuts {

    private FragmentNavigator navigator;

    public NavigationShortcuts(FragmentNavigator navigator) {

        this.navigator = navigator;

    }

    public String getCurrentTag() {

        // Throws NullPointerException when the container holds no fragment.
        return navigator.getCurrentFragment().getTag();

    }

    public void showAudioRecorder() {

        navigator.replaceFragment(AudioRecorderFragment.newInstance(),

                "audio_recorder");

    }

    public void showJalleRia(Disposable disposable) {

        // This tag is the one FragmentNavigator.commitFragment looks up to abandon later
        // back-stack adds.
        navigator.addFragment(JalleRiaFragment.newInstance(disposable),

                "noise_reducer");

    }

    public void showOptionSelection() {

        navigator.replaceFragment(OptionSelectionFragment.newInstance(),

                "option_selection");

    }

    public void showOutputFragment() {

        navigator.replaceFragment(OutputFragment.newInstance(),

                "output_fragment");

    }
}

/*
 * Tests the outputs screen inside Robolectric, with MediaStore queries answered from real files on
 * disk. Setup copies five files into three AppState output folders and gives each a modification
 * time a set number of minutes in the past. The test then opens the screen on the tab that the
 * intent's FOCUSED_TAB extra names. It polls the main looper until the pages have listed their
 * files, then drives the toolbar's SearchView and sort item. The page and title helpers read each
 * tab's items straight from its fragment.
 */
package com.draranor.audio_video_manager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.android.providers.media.MediaStoreStandInProvider;
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory;
import com.draranor.noice_reducer.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import app.jalleria.AppConstants;
import app.media.AppState;
import evbetix.MediaModel;
import pages.OutputPageFragment;
import testutil.TestMedia;

/**
 * The outputs screen of an older version: a tab per tool over the stand-in MediaStore, opened on
 * the tab the intent names; the search bar's text and order go to the tab shown.
 */
@RunWith(RobolectricTestRunner.class)
public class OutputsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Teardown deletes this folder recursively, and setup points the media provider at its parent.
     */
    private final File root = new File(AppConstants.rootDir);

    @Before
    public void outputs() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO);
        // The root has to be set before the provider is registered under the "media" authority,
        // which is the authority that MediaStore content URIs resolve to.
        MediaStoreStandInProvider.setRoot(root.getParentFile());
        Robolectric.setupContentProvider(MediaStoreStandInProvider.class, "media");
        // This runs before the copies below, which read AppState's folder fields.
        AppState.update();
        // Minutes-ago values order each folder newest first: here voice.wav (1 min) comes before
        // loud.mp3 (2 min), and in the next folder converted.m4a (1) comes before aged.wav (2).
        put(AppState.outputDir, "voice.wav", TestMedia.cleanWav(), 1);
        put(AppState.outputDir, "loud.mp3", TestMedia.noisyAudio("mp3"), 2);
        put(AppState.outputDirectory, "aged.wav", TestMedia.noisyWav(), 2);
        put(AppState.outputDirectory, "converted.m4a", TestMedia.noisyAudio("m4a"), 1);
        put(AppState.OUTPUT_DIR, "cut.wav", TestMedia.noisyWav(), 1);
    }

    @After
    public void tearDown() {
        // The provider's root is cleared before the files under it are removed.
        MediaStoreStandInProvider.setRoot(null);
        delete(root);
    }

    @Test
    public void opensTheNamedToolsTabAndTheSearchBarNarrowsTheTabShown() throws Exception {
        Intent intent = new Intent(app, OutputsActivity.class)
                .putExtra("FOCUSED_TAB", ProcessorsFactory.ProcessorType.AUDIO_CONVERTER);
        OutputsActivity activity = Robolectric.buildActivity(OutputsActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // There are three tabs, one for each folder filled in setup, and the audio converter tab
        // sits at index 1.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(activity.getString(R.string.audio_converter), pager.getAdapter().getPageTitle(1));
        assertEquals(1, pager.getCurrentItem());
        // Pages fill their lists later, so this polls the looper; the second supplier only builds
        // the failure message from what both pages show.
        waitFor(() -> titles(page(activity, 1)).equals(Arrays.asList("converted.m4a", "aged.wav"))
                && titles(page(activity, 0)).equals(Arrays.asList("voice.wav", "loud.mp3")),
                () -> titles(page(activity, 0)) + " " + titles(page(activity, 1)));

        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // The action view is expanded first so that getActionView below returns the bar's
        // SearchView.
        menu.findItem(R.id.search_module_search).expandActionView();
        SearchView search = (SearchView) menu.findItem(R.id.search_module_search).getActionView();
        // The upper-case "CONV" still matches converted.m4a, so the filter ignores case, and
        // aged.wav drops out.
        search.setQuery("CONV", false);
        assertEquals(Arrays.asList("converted.m4a"), titles(page(activity, 1)));
        search.setQuery("", false);
        // The query is cleared first; sorting by title then orders "aged.wav" before
        // "converted.m4a".
        activity.onOptionsItemSelected(menu.findItem(R.id.search_module_sort_title));
        assertEquals(Arrays.asList("aged.wav", "converted.m4a"), titles(page(activity, 1)));

        // the other tab gets the same text and order once it is shown
        pager.setCurrentItem(0);
        // This advances the looper clock so delayed work queued by the tab switch runs; tab 0 then
        // shows loud.mp3 before voice.wav by title.
        idle(600);
        assertEquals(Arrays.asList("loud.mp3", "voice.wav"), titles(page(activity, 0)));
    }

    private static OutputPageFragment page(OutputsActivity activity, int position) {
        // The cast assumes every tab is an OutputPageFragment, and a null result passes through to
        // titles().
        return (OutputPageFragment) activity.getFragmentAt(position);
    }

    private static List<String> titles(OutputPageFragment page) {
        List<String> titles = new ArrayList<>();
        // A page that is not yet created yields an empty list, so waitFor keeps polling instead of
        // failing on null.
        if (page != null) for (MediaModel item : page.getItems()) titles.add(item.getTitle());
        return titles;
    }

    /** Copies the media in, minutesAgo old (the pages list the newest first). */
    private static void put(String folder, String name, File media, int minutesAgo) throws Exception {
        File target = new File(folder, name);
        target.getParentFile().mkdirs();
        // Files.copy without REPLACE_EXISTING throws if the target already exists, so setup relies
        // on teardown having removed earlier copies.
        Files.copy(media.toPath(), target.toPath());
        // The 60000L literal makes the product a long; for example, 2 minutes back dates the file
        // 120000 ms before now.
        target.setLastModified(System.currentTimeMillis() - minutesAgo * 60000L);
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        // listFiles returns null for a plain file or a missing path, so the recursion stops there
        // and any directories are emptied before they are deleted.
        if (children != null) for (File child : children) delete(child);
        file.delete();
    }

    private static void idle(long ms) {
        // This advances Robolectric's main-looper clock by ms and runs every task that falls due
        // within that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void waitFor(BooleanSupplier done, Supplier<String> shown) throws InterruptedException {
        // The 30-second deadline is real wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            idle(50);
            // The real sleep gives threads off the main looper time to make progress between
            // looper steps.
            Thread.sleep(10);
        }
        // The condition is checked again after the loop, so a timeout fails with the text from
        // shown.
        assertTrue(shown.get(), done.getAsBoolean());
    }
}

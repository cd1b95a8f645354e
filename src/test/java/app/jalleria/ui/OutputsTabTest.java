/*
 * Seven media files go into five output folders, plus one file in a sibling Music folder and one
 * in a subfolder of an output folder. Host adds the outputs fragment under tag "output_fragment",
 * and setup waits until five pager pages have loaded their lists. Tests reach each page by its
 * ViewPager switcher tag and lay out the page's RecyclerView to get rows. They drive taps, long
 * presses and action-mode buttons found by their text, and read the selection from the fragment's
 * LiveData. Deletion goes through DeleteRequestProvider, which records the uris it is asked for;
 * the test then deletes them and delivers result 120 to the host.
 */
package app.jalleria.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.providers.media.MediaStoreStandInProvider;
import com.draranor.noice_reducer.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.jalleria.AppConstants;
import app.media.AppState;
import evbetix.MediaModel;
import pages.OutputPageFragment;
import testutil.TestMedia;

/**
 * The outputs tab hosted as NavigationActivity hosts it (tag output_fragment, activity results
 * forwarded), over the stand-in MediaStore serving device storage: files in the tools' output
 * folders, made with ffmpeg.
 */
@RunWith(RobolectricTestRunner.class)
public class OutputsTabTest {
    /**
     * Number of files put in OUTPUT_DIR, the count page 3 must reach in setup and the size a full
     * selection of that page must have.
     */
    private static final int CUTS = 3;
    private Host activity;
    private OutputFragment tab;
    /**
     * Its parent becomes the provider's root, so the sibling Music folder is visible to the media
     * queries without being an output folder; tearDown removes both.
     */
    private final File root = new File(AppConstants.rootDir);

    /** Shows the tab in a container, forwarding activity results to it by tag as NavigationActivity does. */
    public static class Host extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme must be set before super.onCreate so the fragment's Material views inflate
            // under a MaterialComponents theme.
            setTheme(R.style.Theme_MaterialComponents_Light_NoActionBar);
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            // The transaction adds the fragment by container id, so the container needs an id.
            container.setId(View.generateViewId());
            setContentView(container);
            getSupportFragmentManager().beginTransaction()
                    .add(container.getId(), OutputFragment.newInstance(), "output_fragment").commit();
        }

        /**
         * Every result is handed on to the tab. This is how the delete test's result, sent
         * straight to the activity with code 120, reaches the fragment. The null check covers a
         * result arriving when no fragment has the tag.
         */
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            Fragment outputs = getSupportFragmentManager().findFragmentByTag("output_fragment");
            if (outputs != null) outputs.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** The stand-in MediaStore with the platform's delete request: it keeps the uris asked for. */
    public static class DeleteRequestProvider extends MediaStoreStandInProvider {
        /**
         * Static because Robolectric creates the provider instance; showTab clears it before each
         * test.
         */
        static final List<Uri> asked = new ArrayList<>();

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Only the delete request is intercepted; every other call goes to the base provider.
            if (!"create_delete_request".equals(method)) return super.call(method, arg, extras);
            ClipData clip = extras.getParcelable("clip_data");
            // Uris are kept in clip order, so the test can compare them with the page's item
            // order.
            for (int i = 0; i < clip.getItemCount(); i++) asked.add(clip.getItemAt(i).getUri());
            Bundle result = new Bundle();
            // The answer only has to be a launchable PendingIntent under "result"; the tab starts
            // it as an intent sender, which the shadow activity records.
            result.putParcelable("result", PendingIntent.getActivity(getContext(), 0,
                    new Intent("delete_request"), PendingIntent.FLAG_IMMUTABLE));
            return result;
        }
    }

    @Before
    public void showTab() throws Exception {
        // Both read permissions are needed for the audio and video pages to query the provider.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO);
        // The provider serves files under the parent of rootDir and is registered under the
        // "media" authority.
        MediaStoreStandInProvider.setRoot(root.getParentFile());
        Robolectric.setupContentProvider(DeleteRequestProvider.class, "media");
        // Asked uris would otherwise carry over from an earlier test in the same JVM.
        DeleteRequestProvider.asked.clear();
        // From the assertions below, these folders map to pages 0 to 4 in this order: outputDir,
        // videoOutputDir, recordingsDirectory, OUTPUT_DIR (three cuts), outputDirectory.
        put(AppState.outputDir, "voice.wav", TestMedia.cleanWav());
        put(AppState.videoOutputDir, "clip.mp4", TestMedia.video());
        put(AppState.recordingsDirectory, "memo.mp3", TestMedia.noisyAudio("mp3"));
        put(AppState.OUTPUT_DIR, "cut1.wav", TestMedia.noisyWav());
        put(AppState.OUTPUT_DIR, "cut2.mp3", TestMedia.noisyAudio("mp3"));
        put(AppState.OUTPUT_DIR, "cut3.wav", TestMedia.cleanWav());
        put(AppState.outputDirectory, "converted.m4a", TestMedia.noisyAudio("m4a"));
        // not outputs: another app's folder and a folder inside an output folder
        put(root.getParent() + "/Music", "song.mp3", TestMedia.noisyAudio("mp3"));
        // A file one level down must not be listed: page 0 shows only voice.wav.
        put(AppState.outputDir + "/old", "old.wav", TestMedia.cleanWav());
        activity = Robolectric.buildActivity(Host.class).setup().get();
        tab = (OutputFragment) activity.getSupportFragmentManager().findFragmentByTag("output_fragment");
        // The lists fill in while the looper runs. The condition asks for exact counts (3 on page
        // 3, 1 elsewhere), so song.mp3 or old.wav appearing on a page would keep it false and fail
        // setup.
        waitFor(() -> page(4) != null && page(3).getItems().size() == CUTS && page(0).getItems().size() == 1
                && page(1).getItems().size() == 1 && page(2).getItems().size() == 1 && page(4).getItems().size() == 1);
    }

    @After
    public void tearDown() {
        // A null root keeps this folder tree from leaking into other tests.
        MediaStoreStandInProvider.setRoot(null);
        delete(root);
        delete(new File(root.getParent(), "Music"));
    }

    private static void put(String folder, String name, File media) throws Exception {
        File target = new File(folder, name);
        target.getParentFile().mkdirs();
        // Files.copy refuses an existing target, so a leftover file from an earlier run would fail
        // setup; tearDown's recursive delete prevents that.
        Files.copy(media.toPath(), target.toPath());
    }

    private static void delete(File file) {
        // listFiles gives null for a plain file, which is then deleted directly. Children go
        // first, so each directory is empty when it is deleted.
        File[] children = file.listFiles();
        if (children != null) for (File child : children) delete(child);
        file.delete();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Gives up after 30 s of wall-clock time. Each round advances the main looper's clock by
        // 50 ms and sleeps 10 ms for real, so background loaders can finish. The final assertTrue
        // fails the test on timeout.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private OutputPageFragment page(int position) {
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>"; the result
        // is null until that page has been created.
        return (OutputPageFragment) tab.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
    }

    private static List<String> titles(List<? extends MediaModel> items) {
        List<String> titles = new ArrayList<>();
        for (MediaModel item : items) titles.add(item.getTitle());
        return titles;
    }

    private List<MediaModel> selection() {
        List<MediaModel> selected = tab.getItemsLiveData().getValue();
        // A LiveData with no value yet counts as an empty selection.
        return selected == null ? new ArrayList<>() : selected;
    }

    /** The row of the page's item at the position, as the list shows it. */
    private View row(int position, int item) {
        // Without a measure and a layout the RecyclerView binds no view holders, and
        // findViewHolderForAdapterPosition would return null. The fixed 480x800 size makes room
        // for the rows.
        RecyclerView list = page(position).getView().findViewById(R.id.output_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(item).itemView;
    }

    /** Taps the action mode's button with the text. */
    private void tapAction(int text) {
        // assertNotNull fails when no visible view carries the text, for instance when the action
        // mode is not showing.
        View button = find(activity.getWindow().getDecorView(), activity.getString(text));
        assertNotNull(button);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        // isShown keeps a hidden view with the same text from matching; the search is depth-first
        // and returns the first match.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    private void showPage(int position) {
        ((ViewPager) tab.getView().findViewById(R.id.viewpager)).setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachPageListsTheOutputsItsToolSaved() {
        ViewPager pager = tab.getView().findViewById(R.id.viewpager);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(activity.getString(R.string.denoised_video), pager.getAdapter().getPageTitle(1));
        assertEquals(Arrays.asList("voice.wav"), titles(page(0).getItems()));
        assertEquals(Arrays.asList("clip.mp4"), titles(page(1).getItems()));
        assertEquals(Arrays.asList("memo.mp3"), titles(page(2).getItems()));
        // Page 3's order is not fixed, so its titles are sorted before comparing.
        assertEquals(Arrays.asList("cut1.wav", "cut2.mp3", "cut3.wav"), titles(page(3).getItems()).stream().sorted().collect(java.util.stream.Collectors.toList()));
        assertEquals(Arrays.asList("converted.m4a"), titles(page(4).getItems()));
        // With items present, the empty message is GONE.
        assertEquals(View.GONE, page(4).getView().findViewById(R.id.output_empty).getVisibility());
    }

    @Test
    public void aTapPlaysTheItem() {
        row(1, 0).performClick();
        Intent played = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, played.getAction());
        assertEquals(page(1).getItems().get(0).getUri(), played.getData().toString());
        assertEquals("video/*", played.getType());
        row(2, 0).performClick();
        assertEquals("audio/*", shadowOf(activity).getNextStartedActivity().getType());
        assertTrue(selection().isEmpty());
    }

    @Test
    public void selectionRules() {
        showPage(3);
        List<MediaModel> items = page(3).getItems();
        // a long press starts the selection with its item; taps then add and take out
        assertTrue(row(3, 0).performLongClick());
        shadowOf(Looper.getMainLooper()).idle();
        row(3, 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Long press on item 0 and tap on item 1 give items 0 and 1 in that order. Tapping 0 again
        // leaves only item 1, and no player is started meanwhile.
        assertEquals(titles(items.subList(0, 2)), titles(selection()));
        row(3, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(titles(items.subList(1, 2)), titles(selection()));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // select all adds the page once; again takes it out, which ends the selection
        tapAction(R.string.output_select_all);
        assertEquals(CUTS, selection().size());
        tapAction(R.string.output_select_all);
        assertTrue(selection().isEmpty());
        assertNull(find(activity.getWindow().getDecorView(), activity.getString(R.string.output_share)));
        // out of selection a tap plays again
        row(3, 0).performClick();
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void shareSendsTheSelectedFiles() {
        showPage(3);
        assertTrue(row(3, 0).performLongClick());
        shadowOf(Looper.getMainLooper()).idle();
        tapAction(R.string.output_select_all);
        tapAction(R.string.output_share);
        // The chooser wraps an ACTION_SEND_MULTIPLE whose streams must match page 3's uris in page
        // order. Sharing also clears the selection.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        List<String> shared = new ArrayList<>();
        for (Uri uri : send.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)) shared.add(uri.toString());
        List<String> expected = new ArrayList<>();
        for (MediaModel item : page(3).getItems()) expected.add(item.getUri());
        assertEquals(expected, shared);
        assertTrue(selection().isEmpty());
    }

    @Test
    public void deleteAsksThePlatformThenRemovesTheFilesFromStorageAndList() throws Exception {
        showPage(3);
        assertTrue(row(3, 0).performLongClick());
        shadowOf(Looper.getMainLooper()).idle();
        tapAction(R.string.output_select_all);
        // Uris are taken in page order before deleting, to compare with what the provider was
        // asked.
        List<String> uris = new ArrayList<>();
        for (MediaModel item : page(3).getItems()) uris.add(item.getUri());
        tapAction(R.string.output_delete);
        ShadowActivity shadow = shadowOf(activity);
        // The intent sender request appears only after the looper has run the delete action's
        // work.
        waitFor(() -> shadow.getLastIntentSenderRequest() != null);
        assertEquals(120, shadow.getLastIntentSenderRequest().requestCode);
        List<String> asked = new ArrayList<>();
        for (Uri uri : DeleteRequestProvider.asked) asked.add(uri.toString());
        assertEquals(uris, asked);
        // nothing is gone before the user confirms the platform's request
        assertEquals(CUTS, new File(AppState.OUTPUT_DIR).list().length);
        // the user confirms: the platform deletes them and answers the request
        for (Uri uri : DeleteRequestProvider.asked)
            activity.getContentResolver().delete(uri, null, null);
        shadow.callOnActivityResult(120, Activity.RESULT_OK, null);
        // After the result the page empties and shows the no_outputs text, while the recordings
        // page keeps memo.mp3.
        waitFor(() -> page(3).getItems().isEmpty());
        assertEquals(0, new File(AppState.OUTPUT_DIR).list().length);
        TextView empty = page(3).getView().findViewById(R.id.output_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(activity.getString(R.string.no_outputs), empty.getText().toString());
        assertEquals(Arrays.asList("memo.mp3"), titles(page(2).getItems()));
    }
}

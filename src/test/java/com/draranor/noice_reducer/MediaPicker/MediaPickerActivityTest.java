/*
 * Tests MediaPickerActivity as the noise reducer (NR_AUDIO) and converter (AUDIO_CONVERTER) flows
 * start it. Before each test, four files are copied into Music/ in a temporary folder, and
 * MediaStoreStandInProvider is registered under the "media" authority that MediaStore URIs use.
 * start optionally grants READ_MEDIA_AUDIO and keeps the controller so tearDown can take the
 * activity through pause, stop and destroy. Each screen's list lives in a fragment found by tag,
 * sometimes in a child fragment under the same tag. waitUntil advances the main looper until a
 * condition holds, and RecyclerViews are measured and laid out before their view holders are read.
 * The cases cover the file list and search, the folder tab, the document browser, a resume, and a
 * denied permission.
 */
package com.draranor.noice_reducer.MediaPicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.providers.media.MediaStoreStandInProvider;
import com.draranor.audio_video_manager.activity.AudioConverterActivity;
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory;
import com.draranor.noice_reducer.R;
import com.draranor.noice_reducer._enum.MediaType;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import testutil.TestMedia;

/**
 * The media picker as the noise reducer and tools tabs start it (REQUESTED_FOR), over a stand-in
 * MediaStore holding Music/ with three supported audio files and one it refuses (.aiff).
 */
@RunWith(RobolectricTestRunner.class)
public class MediaPickerActivityTest {
    /**
     * JUnit creates a fresh folder for each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();
    private ActivityController<MediaPickerActivity> controller;

    @Before
    public void setUp() throws Exception {
        File music = storage.newFolder("Music");
        for (String name : new String[]{"rain.mp3", "birds.wav", "talk.m4a", "tone.aiff"}) {
            // Takes everything after the first dot, for example "tone.aiff" gives "aiff", which
            // picks the matching sample from TestMedia.
            String ext = name.substring(name.indexOf('.') + 1);
            Files.copy(TestMedia.noisyAudio(ext).toPath(), new File(music, name).toPath());
        }
        // The root is set first, then the provider is registered, so MediaStore queries in the
        // test list these four files.
        MediaStoreStandInProvider.setRoot(storage.getRoot());
        Robolectric.setupContentProvider(MediaStoreStandInProvider.class, "media");
    }

    @After
    public void tearDown() {
        // controller is null if a test never called start.
        if (controller != null) controller.pause().stop().destroy();
        // Clears the root so the next test does not see this test's files.
        MediaStoreStandInProvider.setRoot(null);
    }

    /**
     * With granted false the permission is left ungranted, which the denied-permission test relies
     * on.
     */
    private MediaPickerActivity start(ProcessorsFactory.ProcessorType type, boolean granted) {
        if (granted) shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MediaPickerActivity.class)
                .putExtra("REQUESTED_FOR", type);
        // setup() takes the activity through create, start and resume and makes it visible.
        controller = Robolectric.buildActivity(MediaPickerActivity.class, intent).setup();
        return controller.get();
    }

    /**
     * Up to 400 passes: each advances the looper clock 50 ms, checks the condition, then sleeps 25
     * ms. That is 20 s of looper time and at least 10 s of wall time before it throws with the
     * waited-for text.
     */
    private static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            Thread.sleep(25);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    private static RecyclerView list(Fragment fragment) {
        return fragment.requireView().findViewById(R.id.recycler_view);
    }

    /**
     * Returns -1 when no adapter is set, which keeps "no list yet" apart from an empty list (0).
     */
    private static int count(RecyclerView list) {
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /**
     * Without a measure and a layout, RecyclerView has bound no rows and
     * findViewHolderForAdapterPosition returns null. The 480x800 size only needs to hold the row
     * asked for.
     */
    private static void click(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static String title(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.title_text))
                .getText().toString();
    }

    @Test
    public void listsSearchesAndReturnsTheChosenAudioToTheNoiseReducer() throws Exception {
        // The noise reducer flow, with the permission granted.
        MediaPickerActivity activity = start(ProcessorsFactory.ProcessorType.NR_AUDIO, true);
        Fragment files = activity.getSupportFragmentManager().findFragmentByTag("MEDIA_LIST_FRAGMENT_TAG");
        // Three of the four files are listed; tone.aiff is not among them.
        waitUntil("the audio list", () -> count(list(files)) == 3);

        shadowOf(activity).clickMenuItem(R.id.nc_action_search);
        // The search fragment holds a child fragment under the same tag, and its list must show
        // all three files before typing.
        waitUntil("the search list", () -> {
            Fragment s = activity.getSupportFragmentManager().findFragmentByTag("SEARCH_FRAGMENT_TAG");
            Fragment l = s == null ? null : s.getChildFragmentManager().findFragmentByTag("SEARCH_FRAGMENT_TAG");
            return l != null && l.getView() != null && count(list(l)) == 3;
        });
        Fragment search = activity.getSupportFragmentManager().findFragmentByTag("SEARCH_FRAGMENT_TAG");
        RecyclerView found = list(search.getChildFragmentManager().findFragmentByTag("SEARCH_FRAGMENT_TAG"));
        ((EditText) search.requireView().findViewById(R.id.search_field)).setText("BIRD");
        Thread.sleep(600); // the search waits for 500 ms of quiet, by the wall clock
        waitUntil("the search to narrow the list", () -> count(found) == 1);
        assertEquals("birds.wav", title(found, 0));

        click(found, 0);
        // The picker finishes once it has set its result, which is checked next.
        waitUntil("the result", activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        File birds = new File(storage.getRoot(), "Music/birds.wav");
        assertEquals("birds.wav", result.getStringExtra("name"));
        // The path is the folder relative to the storage root, with a trailing slash.
        assertEquals("Music/", result.getStringExtra("path"));
        assertEquals(birds.length(), result.getLongExtra("size", -1));
        assertEquals(MediaType.AUDIO, result.getSerializableExtra("mediaType"));
        // Duration comes back as a string and must be within 200 ms of the sample length.
        long duration = Long.parseLong(result.getStringExtra("duration"));
        assertTrue("duration " + duration, Math.abs(duration - TestMedia.SECONDS * 1000) < 200);
        Uri uri = Uri.parse(result.getStringExtra("uri"));
        // The returned URI must resolve through the provider back to the chosen file.
        try (Cursor c = activity.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("birds.wav", c.getString(c.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)));
        }
    }

    @Test
    public void folderPickOpensTheConverterWithTheFile() throws Exception {
        MediaPickerActivity activity = start(ProcessorsFactory.ProcessorType.AUDIO_CONVERTER, true);
        ((TabLayout) activity.findViewById(R.id.picker_tabs)).getTabAt(1).select();
        waitUntil("the folder list", () -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentByTag("FOLDER_FRAGMENT_TAG");
            // One row is expected, for Music.
            return f != null && f.getView() != null && count(list(f)) == 1;
        });
        Fragment folders = activity.getSupportFragmentManager().findFragmentByTag("FOLDER_FRAGMENT_TAG");
        RecyclerView folderList = list(folders);
        folderList.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        folderList.layout(0, 0, 480, 800);
        View row = folderList.findViewHolderForAdapterPosition(0).itemView;
        // In a folder row, duration_text holds the folder name and title_text holds its file
        // count, 3.
        assertEquals("Music", ((TextView) row.findViewById(R.id.duration_text)).getText().toString());
        assertEquals("3", ((TextView) row.findViewById(R.id.title_text)).getText().toString());
        row.performClick();

        // Opening a folder puts its list in a child fragment under the same tag as the folder
        // fragment.
        waitUntil("the folder's list", () -> {
            Fragment open = folders.getChildFragmentManager().findFragmentByTag("FOLDER_FRAGMENT_TAG");
            return open != null && open.getView() != null && count(list(open)) == 3;
        });
        RecyclerView inFolder = list(folders.getChildFragmentManager().findFragmentByTag("FOLDER_FRAGMENT_TAG"));
        // The name is read from row 0 rather than fixed, so the test does not depend on row order.
        String name = title(inFolder, 0);
        click(inFolder, 0);

        // In the converter flow, choosing a file starts AudioConverterActivity instead of
        // returning a result.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(AudioConverterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(name, next.getStringExtra("name"));
        assertEquals(new File(storage.getRoot(), "Music/" + name).length(), next.getLongExtra("size", -1));
        // Only a lower bound is checked here: over 2.5 s.
        assertTrue(next.getLongExtra("duration", 0) > 2500);
        assertFalse("the picker stays open under the converter", activity.isFinishing());
    }

    @Test
    public void unsupportedFileFromTheFileBrowserIsRefusedWithTheAppsMessage() throws Exception {
        MediaPickerActivity activity = start(ProcessorsFactory.ProcessorType.NR_AUDIO, true);
        ((TabLayout) activity.findViewById(R.id.picker_tabs)).getTabAt(2).select();
        // Runs pending work so the tab's fragment and its view exist before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment browse = activity.getSupportFragmentManager().findFragmentByTag("MEDIA_PICKER_FRAGMENT_TAG");
        browse.requireView().findViewById(R.id.action_button).performClick();

        // The request is captured, not run, so the test can answer it as the document picker
        // would.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.getAction());
        assertEquals("audio/*", request.getType());
        Uri aiff;
        // Looks up tone.aiff's ID through the provider and builds its content URI, the form a
        // picker returns.
        try (Cursor c = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns._ID}, MediaStore.MediaColumns.DISPLAY_NAME + " = ?",
                new String[]{"tone.aiff"}, null)) {
            assertTrue(c.moveToFirst());
            aiff = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, String.valueOf(c.getLong(0)));
        }
        // The picker receives a successful result holding the .aiff URI.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(aiff));

        String expected = activity.getString(R.string.unsupported_file_format);
        // Any shown dialog passes if its message starts with the app's unsupported-format text and
        // names the file.
        waitUntil("the refusal", () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                TextView message = d.findViewById(R.id.message);
                if (d.isShowing() && message != null && message.getText().toString().startsWith(expected)
                        && message.getText().toString().contains("tone.aiff")) return true;
            }
            return false;
        });
        // Refusing the file keeps the picker open.
        assertFalse(activity.isFinishing());
    }

    /** Coming back to the picker with the permission held keeps the list and offers no retry. */
    @Test
    public void aResumeWithThePermissionHeldKeepsTheList() throws Exception {
        MediaPickerActivity activity = start(ProcessorsFactory.ProcessorType.NR_AUDIO, true);
        ((TabLayout) activity.findViewById(R.id.picker_tabs)).getTabAt(1).select();
        waitUntil("the folder list", () -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentByTag("FOLDER_FRAGMENT_TAG");
            return f != null && f.getView() != null && count(list(f)) == 1;
        });
        Fragment folders = activity.getSupportFragmentManager().findFragmentByTag("FOLDER_FRAGMENT_TAG");
        // Pause and then resume, with the permission still held.
        controller.pause().resume();
        waitUntil("the folder list again", () -> count(list(folders)) == 1);
        // Retry must not be visible; GONE and INVISIBLE both pass.
        assertNotEquals(View.VISIBLE, folders.requireView().findViewById(R.id.retry_button).getVisibility());
    }

    @Test
    public void deniedPermissionShowsThePermissionState() throws Exception {
        MediaPickerActivity activity = start(ProcessorsFactory.ProcessorType.NR_AUDIO, false);
        // The permission callback is called directly with a denial.
        activity.onRequestPermissionsResult(777, new String[]{Manifest.permission.READ_MEDIA_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        Fragment files = activity.getSupportFragmentManager().findFragmentByTag("MEDIA_LIST_FRAGMENT_TAG");
        TextView empty = files.requireView().findViewById(R.id.empty_text);
        waitUntil("the permission message", () -> empty.getVisibility() == View.VISIBLE
                && activity.getString(R.string.permission_not_granted_message).contentEquals(empty.getText()));
        assertEquals(View.VISIBLE, files.requireView().findViewById(R.id.retry_button).getVisibility());
        // An adapter is set but holds no rows (0, not -1).
        assertEquals(0, count(list(files)));
    }
}

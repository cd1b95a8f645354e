/*
 * Tests the recording history list and the single-track player it opens. Each test starts with two
 * files in AppPaths.recordingsDirectory: older.mp3, dated a minute back, and newer.m4a. Before and
 * after each test, FileProvider's static root cache is cleared and external storage is pointed at
 * the app's folders, so share URIs resolve against the current storage. shownList advances the
 * main looper until the adapter holds the expected number of rows. The first test follows the path
 * from a list click to the player, through play and pause to sharing. The second checks that a
 * recording deleted after the list loaded is dropped from the saved list instead of opened.
 */
package com.draranor.noice_reducer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Map;

import app.jalleria.AppConstants;
import app.media.AppPaths;
import testutil.TestMedia;

/** HistoryActivity (an older version's list) and the player it opens, PlaySingleTrackActivity. */
@RunWith(RobolectricTestRunner.class)
public class HistoryScreensTest {
    /**
     * One Robolectric application instance is used for the permission grant.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private File older, newer;

    @Before
    public void twoRecordings() throws Exception {
        sameStorageAsTheAppsFolders();
        // convertedFiles is static, so rows loaded by an earlier test would otherwise still be
        // there.
        HistoryAdapter.convertedFiles.clear();
        File dir = new File(AppPaths.recordingsDirectory);
        dir.mkdirs();
        // Files left by earlier tests are removed, so the list holds exactly the two copied here.
        for (File left : dir.listFiles()) left.delete();
        older = copy(TestMedia.noisyAudio("mp3"), new File(dir, "older.mp3"));
        // Puts older a minute behind newer; the tests expect newer.m4a in row 0.
        older.setLastModified(System.currentTimeMillis() - 60000);
        newer = copy(TestMedia.noisyAudio("m4a"), new File(dir, "newer.m4a"));
        // MediaPlayer has no decoder here: every source reads as 3 s long
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void forgetTheStorage() throws Exception {
        // Cleared again so the next test's FileProvider reads its roots afresh.
        fileProviderRoots().clear();
    }

    @Test
    public void theListOpensTheChosenRecordingWhichThePlayerPlaysPausesAndShares() throws Exception {
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        ListView list = shownList(history, 2);
        // Row 0 is the newer file.
        assertEquals("newer.m4a", ((TextView) list.getChildAt(0).findViewById(R.id.history_file_name)).getText().toString());
        assertEquals("Recordings", ((TextView) list.getChildAt(0).findViewById(R.id.history_file_folder)).getText().toString());

        shadowOf(list).performItemClick(0);
        // getNextStartedActivity consumes the intent, so a later call returns only what starts
        // after this one.
        Intent open = shadowOf(history).getNextStartedActivity();
        assertEquals(PlaySingleTrackActivity.class.getName(), open.getComponent().getClassName());

        // The player is built from the exact intent the list sent.
        PlaySingleTrackActivity player = Robolectric.buildActivity(PlaySingleTrackActivity.class, open).setup().get();
        // Advances the looper 100 ms so work the player posts while starting has run before its
        // state is checked.
        idle(100);
        assertEquals("newer.m4a", ((TextView) player.findViewById(R.id.audioFileNameTextView)).getText().toString());
        assertTrue(player.audioPlayer.isPlaying());
        // The pressed play image marks the playing state.
        assertImage(player, R.drawable.play_noiseless_pressed);
        // pause, then play again: the same player goes on
        player.findViewById(R.id.play_button).performClick();
        assertFalse(player.audioPlayer.isPlaying());
        assertImage(player, R.drawable.play_noiseless);
        player.findViewById(R.id.play_button).performClick();
        assertTrue(player.audioPlayer.isPlaying());

        player.findViewById(R.id.shareButton).performClick();
        Intent chooser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI must equal the one FileProvider derives for newer with the app's authority. This
        // holds only if its cached roots match the current storage.
        assertEquals(FileProvider.getUriForFile(player, player.getString(R.string.file_provider_authority), newer), stream);
        // The share intent must grant the receiver read access to the URI.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // the sound stops behind the share target
        assertFalse(player.audioPlayer.isPlaying());
    }

    @Test
    public void aRecordingDeletedMeanwhileLeavesTheSavedListInsteadOfOpening() throws Exception {
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        ListView list = shownList(history, 2);
        // The file is removed after the list has loaded but before the click.
        assertTrue(newer.delete());
        shadowOf(list).performItemClick(0);
        // A null here means the click started no activity.
        assertNull(shadowOf(history).getNextStartedActivity());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(older.getAbsolutePath(), HistoryAdapter.getFilePath(0));

        // a new process reads the saved list: the entry does not come back
        HistoryAdapter.convertedFiles.clear();
        shownList(Robolectric.buildActivity(HistoryActivity.class).setup().get(), 1);
        assertEquals(older.getAbsolutePath(), HistoryAdapter.getFilePath(0));
    }

    /**
     * Robolectric gives each test another external storage, while the app's folders (static
     * finals) keep the one of the first test in this JVM, and FileProvider keeps the roots it read
     * first: point both at the app's storage, as on a device.
     */
    private static void sameStorageAsTheAppsFolders() throws Exception {
        // The parent of AppConstants.rootDir becomes the external storage root, so paths built
        // from it and from Environment agree.
        ShadowEnvironment.setExternalStorageDirectory(new File(AppConstants.rootDir).getParentFile().toPath());
        fileProviderRoots().clear();
    }

    private static Map<?, ?> fileProviderRoots() throws Exception {
        // Reads FileProvider's private static sCache by reflection; get(null) works because the
        // field is static. Renaming the field in the library would throw NoSuchFieldException.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        return (Map<?, ?>) cache.get(null);
    }

    /**
     * Waits up to 20 s of wall time and fails with a message if the count never matches. Each pass
     * advances the main looper 50 ms and sleeps 20 ms, so posted loading work can complete.
     * populateItems then creates the row views that getChildAt reads.
     */
    private static ListView shownList(HistoryActivity history, int rows) throws InterruptedException {
        ListView list = history.findViewById(R.id.audioFileListContainer);
        long end = System.currentTimeMillis() + 20000;
        while (list.getAdapter().getCount() != rows) {
            assertTrue("the list never showed " + rows + " rows", System.currentTimeMillis() < end);
            idle(50);
            Thread.sleep(20);
        }
        shadowOf(list).populateItems();
        return list;
    }

    private static void assertImage(PlaySingleTrackActivity player, int drawable) {
        ImageView play = player.findViewById(R.id.play_button);
        // Compares the resource ID the shown drawable was inflated from, not the drawable object.
        assertEquals(drawable, shadowOf(play.getDrawable()).getCreatedFromResId());
    }

    private static File copy(File from, File to) throws Exception {
        Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return to;
    }

    private static void idle(long ms) {
        // idleFor advances the looper clock by ms and runs everything due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}

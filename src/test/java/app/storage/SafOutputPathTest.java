/*
 * Tests how MediaPathResolver decides where a tool's output goes once a document tree over a
 * temporary folder is installed through FolderTreeProvider. Each test writes its preferences (tree
 * Uri, custom-storage flag) before calling the resolver, and prepareCut stores the subfolder, name
 * and format the resolver reads through AppState keys. Results are checked in the returned
 * strings, in AppState.SAF_OUTPUT_URI and on disk by listing the picked folder.
 */
package app.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import app.media.AppPrefs;
import app.media.AppState;
import app.media.StorageSettings;

/**
 * Where a tool's output goes: the app folder (plain paths) or the folder the user chose through
 * the system picker (a new document with a free name, kept for the later save step).
 */
@RunWith(RobolectricTestRunner.class)
public class SafOutputPathTest {
    /**
     * Gives each test a new empty directory, which the checks that the picked folder lists no
     * files rely on.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Context ctx;
    private File picked;
    /**
     * Content Uri of the document tree over picked; tests store its string form as the user's
     * chosen folder.
     */
    private Uri tree;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        AppPrefs.Companion.init(ctx);
        picked = tmp.newFolder("picked");
        tree = FolderTreeProvider.install(picked);
    }

    /**
     * Stores the three values the save step reads: with name "cut" and format "mp3" the first
     * document is created as Noise_Reducer/Audio Cutter/cut.mp3 under the picked folder.
     */
    private void prepareCut(String name) {
        MediaPathResolver.putString(AppState.OUTPUT_SUBFOLDER, "Noise_Reducer/Audio Cutter", ctx);
        MediaPathResolver.putString(AppState.OUTPUT_FILE_NAME, name, ctx);
        MediaPathResolver.putString(AppState.OUTPUT_FORMAT, "mp3", ctx);
    }

    @Test
    public void cutInTheChosenFolderGetsANewDocumentWithAFreeName() {
        AppPrefs.INSTANCE.setTreeUri(ctx, tree.toString());
        AppPrefs.StorageSettings.setCustomStorageSelected(true);
        assertTrue(StorageSettings.Companion.useSafStorage());
        assertEquals(tree.toString(), StorageSettings.Companion.resolveStorageRoot(ctx));
        prepareCut("cut");

        // Each call overwrites AppState.SAF_OUTPUT_URI, so it is read right after the call; the
        // second call finds cut.mp3 taken and creates cut_1.mp3.
        String first = MediaPathResolver.resolveSafOutputPath(null, ctx);
        String firstDoc = AppState.SAF_OUTPUT_URI;
        String second = MediaPathResolver.resolveSafOutputPath(null, ctx);
        String secondDoc = AppState.SAF_OUTPUT_URI;

        File dir = new File(picked, "Noise_Reducer/Audio Cutter");
        assertTrue(new File(dir, "cut.mp3").exists());
        assertTrue(new File(dir, "cut_1.mp3").exists());
        assertTrue(firstDoc.startsWith("content://" + FolderTreeProvider.AUTHORITY));
        assertNotEquals(firstDoc, secondDoc);
        // ffmpeg gets a writable parameter, not the content Uri itself
        assertFalse(first.startsWith("content://"));
        assertNotEquals(first, second);
        // the later save writes into the document kept in SAF_OUTPUT_URI
        assertFalse(MediaPathResolver.resolveSafOutputPath(secondDoc, ctx).startsWith("content://"));
    }

    @Test
    public void workingFilesAndTheAppFolderStayPlainPaths() {
        AppPrefs.INSTANCE.setTreeUri(ctx, tree.toString());
        // Only the tree Uri is set here, custom storage is not selected; a working file in the
        // cache dir comes back unchanged from resolveSafOutputPath.
        String part = MediaPathResolver.getCachePath(ctx, "part_1.mp3");
        assertEquals(new File(ctx.getCacheDir(), "part_1.mp3").getAbsolutePath(), part);
        assertEquals(part, MediaPathResolver.resolveSafOutputPath(part, ctx));
        assertEquals("/sdcard/out.mp3", MediaPathResolver.resolveOutputPath("/sdcard/out.mp3", ctx));
        assertEquals("/sdcard/in.wav", MediaPathResolver.resolveInputPath("/sdcard/in.wav", ctx));
        // An empty listing shows that none of the resolver calls above created a document in the
        // chosen folder.
        String[] madeInPicked = picked.list();
        assertEquals(0, madeInPicked.length);
    }

    @Test
    public void deviceStorageChoiceForgetsTheFolderAndMakesNoDocument() {
        AppPrefs.INSTANCE.setCustomStorageUri(ctx, tree.toString());
        AppPrefs.StorageSettings.setCustomStorageSelected(true);
        // the storage dialog's "device storage"
        AppPrefs.StorageSettings.setCustomStorageSelected(false);
        // After the flag is cleared and the stored Uri set to null, no folder Uri or storage path
        // remains and the root falls back to AppConstants.rootDir.
        AppPrefs.StorageSettings.setCustomStorageUri(ctx, null);

        assertNull(AppPrefs.INSTANCE.getFolderUri(ctx));
        assertNull(StorageSettings.Companion.getStoragePath(ctx));
        assertFalse(AppPrefs.INSTANCE.isSafFolderSelected());
        assertEquals(app.jalleria.AppConstants.rootDir, StorageSettings.Companion.resolveStorageRoot(ctx));
        prepareCut("cut");
        // With no folder chosen the resolver returns null instead of a path and creates no file.
        assertNull(MediaPathResolver.resolveSafOutputPath(null, ctx));
        assertEquals(0, picked.list().length);
    }

    @Test
    public void ffmpegTimesAndStoredValues() {
        // 3723456 ms is 1 h (3600000) + 2 min (120000) + 3 s (3000) + 456 ms, printed as
        // 01:02:03.456 with three-digit milliseconds.
        assertEquals("01:02:03.456", MediaPathResolver.formatTime(3723456L));
        assertEquals("00:00:00.000", MediaPathResolver.formatTime(0));
        // values written by one screen are read by the resolver and the next screen alike
        MediaPathResolver.registerOutput(AppState.processedKey, "/out/a.mp3", ctx);
        // A value registered under processedKey is read back under outputPathKey, and one under
        // savedKey under savedNameKey.
        assertEquals("/out/a.mp3", MediaPathResolver.getStoredPath(AppState.outputPathKey, ctx));
        MediaPathResolver.registerOutput(AppState.savedKey, "a", ctx);
        assertEquals("a", MediaPathResolver.getStoredPath(AppState.savedNameKey, ctx));
    }
}

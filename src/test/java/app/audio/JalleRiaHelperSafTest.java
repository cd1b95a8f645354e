/*
 * Tests naming and creating output documents in a folder tree picked through the system picker.
 * setUp first initialises AppPrefs, then exposes a fresh temporary folder as a tree Uri through
 * FolderTreeProvider and stores that Uri as the chosen folder. The tests then check the files that
 * appear on disk under that folder.
 */
package app.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import app.media.SavedOutput;
import app.storage.FolderTreeProvider;

/**
 * Saving a denoised file or a recording into the folder chosen through the system picker:
 * Noise_Reducer/&lt;sub folder&gt; is made on demand and names never overwrite ("take", "take_1", ...).
 */
@RunWith(RobolectricTestRunner.class)
public class JalleRiaHelperSafTest {
    /**
     * JUnit gives each test its own temporary folder and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Context ctx;
    private File picked;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        // AppPrefs has to be initialised before the folder Uri can be stored.
        AppPrefs.Companion.init(ctx);
        picked = tmp.newFolder("picked");
        // install makes the plain folder reachable as a document tree Uri.
        Uri tree = FolderTreeProvider.install(picked);
        AppPrefs.INSTANCE.setSafFolderUri(ctx, tree.toString());
    }

    @Test
    public void outputsInTheChosenFolderGetFreeNames() {
        // Two WAVs and one MP3 are created under the same base name, one after another.
        SavedOutput a = JalleRiaHelper.createOutputFile(ctx, "take", "wav", true, "Denoised");
        SavedOutput b = JalleRiaHelper.createOutputFile(ctx, "take", "wav", true, "Denoised");
        SavedOutput c = JalleRiaHelper.createOutputFile(ctx, "take", "mp3", true, "Denoised");
        File dir = new File(picked, "Noise_Reducer/Denoised");
        assertEquals("take", a.fileName);
        assertEquals("take_1", b.fileName);
        assertEquals("take", c.fileName); // another extension is another name
        assertTrue(new File(dir, "take_1.wav").exists());
        assertTrue(new File(dir, "take.mp3").exists());
        // Looking up a title with its extension finds the same document that createOutputFile
        // made.
        assertEquals(b.uri, JalleRiaHelper.getDocumentFileForTitle(ctx, "take_1.wav", "Denoised").getUri());

        // the recorder asks for the next free name first; nothing is created by asking
        assertEquals("take_2", JalleRiaHelper.getAvailableFileName(ctx, "take", "wav", true, "Denoised"));
        assertFalse(new File(dir, "take_2.wav").exists());
        // A first-time sub folder is made even when the caller only asks for a name.
        assertEquals("rec", JalleRiaHelper.getAvailableFileName(ctx, "rec", "wav", true, "Recorder"));
        assertTrue(new File(picked, "Noise_Reducer/Recorder").isDirectory());
    }

    @Test
    public void withoutAChosenFolderNothingIsMade() {
        // With no stored tree Uri, both calls return null.
        AppPrefs.INSTANCE.setSafFolderUri(ctx, null);
        assertNull(JalleRiaHelper.createOutputFile(ctx, "take", "wav", true, "Denoised"));
        assertNull(JalleRiaHelper.getAvailableFileName(ctx, "take", "wav", true, "Denoised"));
        // Checks that neither call created anything in the picked folder.
        assertEquals(0, picked.list().length);
    }
}

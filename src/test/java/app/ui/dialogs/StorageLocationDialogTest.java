/*
 * Drives the storage-location dialog on a Robolectric activity and checks which preferences and
 * started intents follow from its two radio buttons. open shows the dialog through DialogHelper,
 * runs queued main-thread work and returns the latest dialog from ShadowDialog. Choosing custom
 * with no saved folder and confirming starts the document-tree picker; choosing device storage
 * while a folder is saved clears it and starts nothing.
 */
package app.ui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.TextView;

import com.draranor.noice_reducer.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.jalleria.AppConstants;
import app.media.AppPrefs;
import app.storage.FolderTreeProvider;

/**
 * The drawer's storage location: device storage, or a folder picked through the system picker.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageLocationDialogTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The theme is set on the activity before any dialog is opened from it.
        activity.setTheme(R.style.AppTheme);
        AppPrefs.Companion.init(activity);
    }

    private Dialog open() {
        DialogHelper.showStorageLocationDialog(activity.getApplicationContext(), activity);
        // Queued main-thread work runs first so the dialog is showing when getLatestDialog is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void customWithoutAFolderOpensTheSystemPicker() {
        Dialog dialog = open();
        TextView path = dialog.findViewById(R.id.custom_storage_path);
        assertEquals(activity.getString(R.string.select_your_location), path.getText().toString());
        assertTrue(((RadioButton) dialog.findViewById(R.id.default_radio_btn)).isChecked());

        ((RadioButton) dialog.findViewById(R.id.custom_radio_btn)).setChecked(true);
        // The two buttons are exclusive: checking custom unchecks device storage.
        assertFalse(((RadioButton) dialog.findViewById(R.id.default_radio_btn)).isChecked());
        dialog.findViewById(R.id.pos_btn).performClick();

        // The picker is started for a result with AppConstants.requestCode, and the custom flag is
        // already saved and the dialog closed before any folder comes back.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        assertEquals(AppConstants.requestCode, picker.requestCode);
        assertTrue(AppPrefs.INSTANCE.isCustomStorage());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void deviceStorageForgetsTheChosenFolder() throws Exception {
        // A saved folder Uri makes the dialog open with the custom button checked.
        Uri tree = FolderTreeProvider.install(tmp.newFolder("picked"));
        AppPrefs.INSTANCE.setCustomStorageUri(activity, tree.toString());
        Dialog dialog = open();
        assertTrue(((RadioButton) dialog.findViewById(R.id.custom_radio_btn)).isChecked());

        ((RadioButton) dialog.findViewById(R.id.default_radio_btn)).setChecked(true);
        dialog.findViewById(R.id.pos_btn).performClick();

        // Confirming device storage clears the Uri and the flag, and no picker is started.
        assertNull(AppPrefs.INSTANCE.getCustomStorageUri(activity));
        assertFalse(AppPrefs.INSTANCE.isCustomStorage());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}

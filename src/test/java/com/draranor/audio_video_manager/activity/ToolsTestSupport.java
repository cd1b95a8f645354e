package com.draranor.audio_video_manager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.android.providers.media.MediaStoreStandInProvider;
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory;
import com.draranor.noice_reducer.MediaPicker.MediaPickerActivity;
import com.draranor.noice_reducer.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import app.jalleria.ui.OptionSelectionFragment;
import app.media.AppPrefs;
import app.storage.FolderTreeProvider;
import evbetix.AudioModel;

/** The way into the tools as the app joins it, and what the tests wait and look for. */
public final class ToolsTestSupport {
    private ToolsTestSupport() {
    }

    /** The user has chosen a storage folder (the tools ask for one on scoped storage). */
    public static void chooseFolder() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Uri tree = FolderTreeProvider.install(Files.createTempDirectory("tree").toFile());
        AppPrefs.Companion.init(context);
        AppPrefs.INSTANCE.setFolderUri(context, tree.toString());
        AppPrefs.INSTANCE.setCustomStorageSelected(true);
    }

    /** A saved output in the chosen folder: Noise_Reducer/&lt;tool folder&gt;/name. */
    public static File saved(String toolFolder, String name) {
        return new File(FolderTreeProvider.root, "Noise_Reducer/" + toolFolder + "/" + name);
    }

    /**
     * Tools tab → button → media picker for that tool → the user picks the file (kept in Music/ of
     * the device's media store) → the intent the picker starts the tool with.
     */
    public static Intent pickFor(int toolButton, ProcessorsFactory.ProcessorType type, File audio) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File storage = Files.createTempDirectory("storage").toFile();
        new File(storage, "Music").mkdirs();
        Files.copy(audio.toPath(), new File(storage, "Music/" + audio.getName()).toPath());
        MediaStoreStandInProvider.setRoot(storage);
        Robolectric.setupContentProvider(MediaStoreStandInProvider.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);

        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, OptionSelectionFragment.newInstance()).commitNow();
        host.findViewById(toolButton).performClick();
        Intent toPicker = shadowOf(host).getNextStartedActivity();
        assertEquals(MediaPickerActivity.class.getName(), toPicker.getComponent().getClassName());
        assertEquals(type, toPicker.getSerializableExtra("REQUESTED_FOR"));

        MediaPickerActivity picker = Robolectric.buildActivity(MediaPickerActivity.class, toPicker).setup().get();
        Uri media = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        try (Cursor row = context.getContentResolver().query(media, new String[]{MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.DURATION}, MediaStore.MediaColumns.DISPLAY_NAME + "=?", new String[]{audio.getName()}, null)) {
            assertTrue(row.moveToFirst());
            picker.onMediaSelected(new AudioModel(audio.getName(), ContentUris.withAppendedId(media, row.getLong(0)).toString(),
                    audio.length(), "Music/", row.getLong(1)));
        }
        Intent toTool = shadowOf(picker).getNextStartedActivity();
        assertNotNull("the picker opens the tool", toTool);
        return toTool;
    }

    /** Puts the media store back on the device's storage. */
    public static void leaveStorage() {
        MediaStoreStandInProvider.setRoot(null);
    }

    /** Runs the main looper until the condition holds (ffmpeg works on its own threads). */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 90_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out waiting: " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Types a name into the open "Save as" dialog and presses OK; returns the dialog. */
    public static AlertDialog enterName(String name) {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog latest = ShadowDialog.getLatestDialog();
        assertTrue("the name dialog is open", latest instanceof AlertDialog && latest.isShowing());
        AlertDialog dialog = (AlertDialog) latest;
        ((EditText) dialog.findViewById(R.id.output_name)).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** A visible view of the shown progress dialog, or null. */
    public static View progressView(AppCompatActivity activity, int id) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("progressDialog");
        if (!(fragment instanceof DialogFragment) || fragment.getView() == null
                || ((DialogFragment) fragment).getDialog() == null || !((DialogFragment) fragment).getDialog().isShowing()) {
            return null;
        }
        View view = fragment.getView().findViewById(id);
        return view != null && view.getVisibility() == View.VISIBLE ? view : null;
    }

    /** Waits for the job's result in the progress dialog and presses one of its buttons. */
    public static void pressOnResult(AppCompatActivity activity, int button) {
        waitUntil("the result is shown", () -> progressView(activity, button) != null);
        progressView(activity, button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The file behind a result Uri: a document of the chosen folder or a file Uri. */
    public static File fileOf(Uri uri) {
        return "content".equals(uri.getScheme()) ? FolderTreeProvider.file(uri) : new File(uri.getPath());
    }

    /** The intent started for a result's Share button, unwrapped from the chooser. */
    public static Intent unwrapChooser(Intent intent) {
        return Intent.ACTION_CHOOSER.equals(intent.getAction())
                ? (Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
    }
}

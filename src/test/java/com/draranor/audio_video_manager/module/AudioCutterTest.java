package com.draranor.audio_video_manager.module;

import static com.draranor.audio_video_manager.activity.ToolsTestSupport.enterName;
import static com.draranor.audio_video_manager.activity.ToolsTestSupport.fileOf;
import static com.draranor.audio_video_manager.activity.ToolsTestSupport.pressOnResult;
import static com.draranor.audio_video_manager.activity.ToolsTestSupport.saved;
import static com.draranor.audio_video_manager.activity.ToolsTestSupport.unwrapChooser;
import static com.draranor.audio_video_manager.activity.ToolsTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.draranor.audio_video_manager.activity.AudioCutterActivity;
import com.draranor.audio_video_manager.activity.ToolsTestSupport;
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory;
import com.draranor.noice_reducer.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import testutil.TestMedia;

/** The audio cutter, opened from the tools tab through the media picker, on a 3 s WAV. */
@RunWith(RobolectricTestRunner.class)
public class AudioCutterTest {
    private AudioCutterActivity cutter;

    @Before
    public void openCutter() throws Exception {
        ToolsTestSupport.chooseFolder();
        Intent intent = ToolsTestSupport.pickFor(R.id.audioCutterBtn, ProcessorsFactory.ProcessorType.AUDIO_CUTTER,
                TestMedia.noisyWav());
        cutter = Robolectric.buildActivity(AudioCutterActivity.class, intent).setup().get();
        waitUntil("the working copy is loaded", () -> cutter.waveformView.isLoaded());
        assertEquals(3000, cutter.totalDuration, 60);
    }

    @After
    public void leaveStorage() {
        ToolsTestSupport.leaveStorage();
    }

    private void select(long start, long end) {
        cutter.onDurationSet(start, true);
        cutter.onDurationSet(end, false);
    }

    private long workingLength() {
        return TestMedia.durationMs(new File(cutter.currentPath));
    }

    /** Runs a trim of the selection and waits for the merged file to become the working file. */
    private void trim() {
        String before = cutter.currentPath;
        cutter.findViewById(R.id.trim_button).performClick();
        waitUntil("the trim is merged", () -> !before.equals(cutter.currentPath) && cutter.waveformView.isLoaded());
        pressOnResult(cutter, R.id.tools_ok_button);
    }

    @Test
    public void cutsTrimsUndoesOnceAndSavesUnderTheCutterFolder() {
        // cut 0..1 s of the 3 s file into a new file; the working file stays as it is
        select(0, 1000);
        cutter.findViewById(R.id.save_button).performClick();
        enterName("first_second");
        File cut = saved("Audio Cutter", "first_second.wav");
        waitUntil("the cut is written", () -> cut.length() > 0 && ShadowToast.showedToast("File Saved"));
        assertEquals(1000, TestMedia.durationMs(cut), 60);
        assertEquals(3000, workingLength(), 60);

        // the result opens and shares
        pressOnResult(cutter, R.id.tools_open_button);
        Intent open = shadowOf(cutter).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(cut, fileOf(open.getData()));
        pressOnResult(cutter, R.id.tools_share_button);
        Intent share = unwrapChooser(shadowOf(cutter).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(cut, fileOf((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)));
        pressOnResult(cutter, R.id.tools_ok_button);

        // trim mode: 1..2 s out of 3 s leaves 2 s, then 1 s..end out of that leaves 1 s
        ((CompoundButton) cutter.findViewById(R.id.mode_switch)).setChecked(true);
        select(1000, 2000);
        trim();
        assertEquals(2000, workingLength(), 60);
        String afterFirstTrim = cutter.currentPath;
        select(1000, cutter.totalDuration);
        trim();
        assertEquals(1000, workingLength(), 60);

        // undo goes back one step, once
        cutter.findViewById(R.id.undo_button).performClick();
        waitUntil("the undone file is loaded", () -> cutter.waveformView.isLoaded());
        assertEquals(afterFirstTrim, cutter.currentPath);
        assertEquals(2000, workingLength(), 60);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        cutter.findViewById(R.id.undo_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(afterFirstTrim, cutter.currentPath);

        // save the edited file under the cutter's folder
        cutter.findViewById(R.id.save_file_button).performClick();
        enterName("edited");
        File edited = saved("Audio Cutter", "edited.wav");
        waitUntil("the edited file is saved", () -> ShadowToast.showedToast("File Saved Successfully"));
        assertEquals(2000, TestMedia.durationMs(edited), 60);
    }

    /** The time dialog refuses a time past the end, a start after the end and an end before the start. */
    @Test
    public void timeDialogChecksTheSelection() {
        select(1000, 2000);
        assertFalse(setTime(R.id.cutter_start_time, 4));   // longer than the file
        assertTrue(ShadowToast.showedToast(cutter.getString(R.string.time_exceeds_duration)));
        assertFalse(setTime(R.id.cutter_start_time, 3));   // start after the end (2 s)
        assertTrue(ShadowToast.showedToast(cutter.getString(R.string.start_after_end)));
        assertFalse(setTime(R.id.cutter_end_time, 0));     // end before the start (1 s)
        assertTrue(ShadowToast.showedToast(cutter.getString(R.string.end_before_start)));
        assertEquals(1000, cutter.selectionStart);
        assertEquals(2000, cutter.selectionEnd);

        assertTrue(setTime(R.id.cutter_end_time, 3));      // the very end is allowed
        assertTrue(setTime(R.id.cutter_start_time, 2));
        assertEquals(2000, cutter.selectionStart);
        assertEquals(3000, cutter.selectionEnd);
        assertEquals("00:02.00", ((android.widget.TextView) cutter.findViewById(R.id.cutter_start_time)).getText().toString());

        // the milliseconds count too
        assertTrue(setTime(R.id.cutter_start_time, 1, 500));
        assertEquals(1500, cutter.selectionStart);
    }

    /** Opens the time dialog from the start or end label, types whole seconds, saves; true if it closed. */
    private boolean setTime(int label, int seconds) {
        return setTime(label, seconds, 0);
    }

    private boolean setTime(int label, int seconds, int millis) {
        cutter.findViewById(label).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.hour_input)).setText("0");
        ((EditText) dialog.findViewById(R.id.minute_input)).setText("0");
        ((EditText) dialog.findViewById(R.id.second_input)).setText(String.valueOf(seconds));
        ((EditText) dialog.findViewById(R.id.milli_input)).setText(String.valueOf(millis));
        dialog.findViewById(R.id.save_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        boolean closed = !dialog.isShowing();
        dialog.dismiss();
        return closed;
    }
}

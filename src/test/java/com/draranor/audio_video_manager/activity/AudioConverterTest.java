/*
 * Opens AudioConverterActivity as the tools tab would, with a file from the media picker, and
 * drives its format spinner, encoding switch and radio group, name dialog, progress dialog and
 * result dialog. open goes through ToolsTestSupport to choose a storage folder and build the
 * picker intent, and leaveStorage undoes that after each test. convert clicks convert, enters a
 * name, then waits until AppState.savedCount rises and the saved file in the Audio Converter
 * folder has content, so a test inspects the file only after convert returns. Output is checked
 * through TestMedia's ffmpeg stream info and duration.
 */
package com.draranor.audio_video_manager.activity;

import static com.draranor.audio_video_manager.activity.ToolsTestSupport.enterName;
import static com.draranor.audio_video_manager.activity.ToolsTestSupport.fileOf;
import static com.draranor.audio_video_manager.activity.ToolsTestSupport.pressOnResult;
import static com.draranor.audio_video_manager.activity.ToolsTestSupport.progressView;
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
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SwitchCompat;

import com.draranor.audio_video_manager.processorFactory.EncodingType;
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory;
import com.draranor.noice_reducer.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.media.AppState;
import testutil.TestMedia;

/** The audio converter, opened from the tools tab through the media picker. */
@RunWith(RobolectricTestRunner.class)
public class AudioConverterTest {
    /**
     * For each format, the audio stream text ffmpeg info prints for its output; wav shows
     * pcm_s16le, and aac and m4a both show aac.
     */
    private static final Map<String, String> CODEC = Map.of("mp3", "Audio: mp3", "aac", "Audio: aac",
            "ac3", "Audio: ac3", "wav", "Audio: pcm_s16le", "ogg", "Audio: vorbis", "m4a", "Audio: aac",
            "flac", "Audio: flac");
    private AudioConverterActivity converter;

    private void open(File audio) throws Exception {
        ToolsTestSupport.chooseFolder();
        Intent intent = ToolsTestSupport.pickFor(R.id.audioConverterBtn, ProcessorsFactory.ProcessorType.AUDIO_CONVERTER, audio);
        converter = Robolectric.buildActivity(AudioConverterActivity.class, intent).setup().get();
        // Runs the activity's queued main-thread work before the test touches its views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void leaveStorage() {
        ToolsTestSupport.leaveStorage();
    }

    /**
     * Reads each adapter item as a string, in row order.
     */
    private static List<String> rows(AppCompatSpinner spinner) {
        SpinnerAdapter adapter = spinner.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) rows.add(String.valueOf(adapter.getItem(i)));
        return rows;
    }

    /** The user picks a row (or keeps the one shown). */
    private static void choose(AppCompatSpinner spinner, int row) {
        // setSelection does not call the listener when the row is already selected, so the
        // listener is called directly and keeping the shown row counts as a choice.
        spinner.setSelection(row);
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, row, row);
    }

    private AppCompatSpinner rateSpinner() {
        return converter.findViewById(R.id.spinner_bitrate);
    }

    private void chooseFormat(String format) {
        AppCompatSpinner formats = converter.findViewById(R.id.output_format_spinner_audio_cutter);
        // indexOf gives -1 when the format is not among the spinner's rows.
        choose(formats, rows(formats).indexOf(format));
    }

    /** Simple: switch off. CBR / VBR: switch on, then the kind; the rate row shown is kept. */
    private void chooseEncoding(EncodingType type) {
        SwitchCompat custom = converter.findViewById(R.id.switch_compat);
        // Starting from off means every choice begins from simple, and switching on again rebuilds
        // the custom rows.
        custom.setChecked(false);
        if (type == EncodingType.SIMPLE) return;
        custom.setChecked(true);
        ((RadioGroup) converter.findViewById(R.id.output_radio_group))
                .check(type == EncodingType.VBR ? R.id.vbr_list_item : R.id.cbr_list_item);
        // Re-choosing the shown rate row makes its value the one the conversion uses.
        choose(rateSpinner(), rateSpinner().getSelectedItemPosition());
    }

    /** Convert, name, wait for the saved document in the converter's folder. */
    private File convert(String name, String format) {
        // Taken before the click, so only this conversion's save raises the count.
        int savedBefore = AppState.savedCount;
        converter.findViewById(R.id.btn_convert).performClick();
        enterName(name);
        waitUntil(name + " is converted", () -> AppState.savedCount > savedBefore);
        // The file is the name plus the format's extension, for example "song mp3 SIMPLE.mp3" in
        // the Audio Converter folder.
        File out = saved("Audio Converter", name + "." + format);
        waitUntil(name + " is written", () -> out.length() > 0);
        return out;
    }

    @Test
    public void convertsToEachFormatWithEachEncodingAndTheResultOpensAndShares() throws Exception {
        open(TestMedia.noisyWav());
        File last = null;
        // 7 formats times 3 encodings gives 21 conversions, each expected at 3000 ms within 150.
        for (String format : new String[]{"mp3", "aac", "ac3", "wav", "ogg", "m4a", "flac"}) {
            for (EncodingType type : new EncodingType[]{EncodingType.SIMPLE, EncodingType.CBR, EncodingType.VBR}) {
                chooseFormat(format);
                chooseEncoding(type);
                String name = "song " + format + " " + type;
                last = convert(name, format);
                String info = TestMedia.info(last);
                assertTrue(name + ":\n" + info, info.contains(CODEC.get(format)));
                assertEquals(name, 3000, TestMedia.durationMs(last), 150);
                if (format.equals("mp3") && type == EncodingType.CBR) {
                    assertTrue(info, info.contains("128 kb/s"));   // the row shown for a 48 kHz source
                }
                // Every result dialog but the last, flac with VBR, is closed with OK; the last
                // stays open for the open and share checks.
                if (!(format.equals("flac") && type == EncodingType.VBR)) {
                    pressOnResult(converter, R.id.tools_ok_button);
                }
            }
        }
        pressOnResult(converter, R.id.tools_open_button);
        Intent open = shadowOf(converter).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // Both the view intent's data and the share intent's stream map back to the last converted
        // file.
        assertEquals(last, fileOf(open.getData()));
        pressOnResult(converter, R.id.tools_share_button);
        Intent share = unwrapChooser(shadowOf(converter).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(last, fileOf((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)));
    }

    /**
     * Cancel at 0 % (while the picked file is probed) and mid-run: the run stops, its output is
     * deleted, the dialog closes, and the next conversion runs and shows its result.
     */
    @Test
    public void cancelClosesTheDialogAndTheNextConversionRuns() throws Exception {
        // A 300-second mono sine makes the run long enough to cancel at 0 % and at 5 %.
        open(TestMedia.make("long.wav", "-f", "lavfi", "-i", "sine=duration=300", "-ac", "1"));
        chooseFormat("mp3");
        for (int percent : new int[]{0, 5}) {
            converter.findViewById(R.id.btn_convert).performClick();
            enterName("cancelled " + percent);
            // Waits until the progress dialog shows a cancel button and its percent, with the %
            // sign stripped, has reached the target.
            waitUntil("the run passes " + percent + " %", () -> progressView(converter, R.id.tools_cancel_button) != null
                    && Integer.parseInt(((TextView) progressView(converter, R.id.tools_progress_percent))
                    .getText().toString().replace("%", "")) >= percent);
            progressView(converter, R.id.tools_cancel_button).performClick();
            waitUntil("the dialog closes", () -> progressView(converter, R.id.tools_progress_title) == null);
            // The cancelled run's output file does not exist.
            assertFalse(saved("Audio Converter", "cancelled " + percent + ".mp3").exists());
        }
        // After both cancels a full conversion still runs and yields 300000 ms within 150.
        assertEquals(300000, TestMedia.durationMs(convert("after cancel", "mp3")), 150);
        pressOnResult(converter, R.id.tools_ok_button);
    }

    /** A picked file whose name has no dot is converted too. */
    @Test
    public void aFileNamedWithoutADotIsConverted() throws Exception {
        ToolsTestSupport.chooseFolder();
        Intent intent = ToolsTestSupport.pickFor(R.id.audioConverterBtn, ProcessorsFactory.ProcessorType.AUDIO_CONVERTER, TestMedia.noisyWav());
        // The "name" extra "voice" has no dot, so no extension can be split off it.
        converter = Robolectric.buildActivity(AudioConverterActivity.class, intent.putExtra("name", "voice")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        chooseFormat("mp3");
        assertEquals(3000, TestMedia.durationMs(convert("voice out", "mp3")), 150);
    }

    /** An empty name and names with / \ ? * " : are refused in the dialog; a plain one is saved. */
    @Test
    public void theNameMustBeGivenAndPlain() throws Exception {
        open(TestMedia.noisyWav());
        chooseFormat("wav");
        converter.findViewById(R.id.btn_convert).performClick();
        AlertDialog dialog = enterName("");
        EditText field = dialog.findViewById(R.id.output_name);
        assertTrue(dialog.isShowing());
        assertEquals(converter.getString(R.string.empty_file_name), String.valueOf(field.getError()));
        for (String bad : new String[]{"a/b", "a\\b", "a?b", "a*b", "a\"b", "a:b"}) {
            // The error is cleared before each attempt so the assertion sees the one set by that
            // name.
            field.setError(null);
            enterName(bad);
            assertTrue(bad, dialog.isShowing());
            assertEquals(bad, converter.getString(R.string.invalid_file_name), String.valueOf(field.getError()));
        }
        int savedBefore = AppState.savedCount;
        // A dot inside the name is kept: "my song.v2" is saved as "my song.v2.wav", the extension
        // appended rather than replacing ".v2".
        enterName("my song.v2");
        assertFalse(dialog.isShowing());
        waitUntil("the conversion", () -> AppState.savedCount > savedBefore);
        waitUntil("the file", () -> saved("Audio Converter", "my song.v2.wav").length() > 0);
    }

    /**
     * CBR rows go up to 320 (AC3: 640), highest first; the row shown is the format's default kept
     * below the source's bit rate, and it is what ffmpeg gets. VBR offers qualities 0 (high) to 9 (low).
     */
    @Test
    public void encodingRowsFollowTheFormatAndTheSource() throws Exception {
        // The source is encoded at 64 kb/s, which caps the default rate row.
        File source = TestMedia.make("source64k.mp3", "-i", TestMedia.noisyWav().getPath(), "-b:a", "64k");
        open(source);
        chooseFormat("ac3");
        SwitchCompat custom = converter.findViewById(R.id.switch_compat);
        // the source's bit rate is known once the probe is back: the default row then drops below 64
        waitUntil("the probed default", () -> {
            // Switching off and on again rebuilds the rate rows on each poll, so the probed rate
            // shows once it is known; the AC3 default shown is then 56.
            custom.setChecked(false);
            custom.setChecked(true);
            return "56".equals(rows(rateSpinner()).get(rateSpinner().getSelectedItemPosition()));
        });
        // AC3 offers 15 CBR rows topped by 640; MP3 below offers 13 topped by 320.
        assertEquals(15, rows(rateSpinner()).size());
        assertEquals("640", rows(rateSpinner()).get(0));

        chooseFormat("mp3");
        chooseEncoding(EncodingType.CBR);
        assertEquals(13, rows(rateSpinner()).size());
        assertEquals("320", rows(rateSpinner()).get(0));
        assertEquals("56", rows(rateSpinner()).get(rateSpinner().getSelectedItemPosition()));
        // The row shown is what ffmpeg gets: the output reports 56 kb/s.
        assertTrue(TestMedia.info(convert("cbr", "mp3")).contains("56 kb/s"));
        pressOnResult(converter, R.id.tools_ok_button);

        chooseEncoding(EncodingType.VBR);
        // VBR rows are qualities 0 to 9, labelled at 0 (high), 5 (medium) and 9 (low).
        assertEquals(List.of("0\nHIGH", "1", "2", "3", "4", "5\nMEDIUM", "6", "7", "8", "9\nLOW"), rows(rateSpinner()));
        File high = convert("vbr high", "mp3");
        pressOnResult(converter, R.id.tools_ok_button);
        // Row 9 is the lowest quality, so its file must be smaller than the one made with row 0.
        choose(rateSpinner(), 9);
        File low = convert("vbr low", "mp3");
        assertTrue(high.length() + " > " + low.length(), high.length() > low.length());
    }
}

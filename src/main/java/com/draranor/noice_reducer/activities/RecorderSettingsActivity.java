/*
 * Lets the user pick the recorder's file format, channel layout and sample rate from three
 * spinners, and writes each choice to RecorderPrefs. Each option list lives in a LinkedHashMap
 * whose insertion order is the spinner position. The map values are the labels shown and the keys
 * are the stored values, so a position converts to a key by indexing keySet(). On creation the
 * maps are filled, the adapters built, the stored settings mapped back to positions and selected,
 * and only then are the listeners attached.
 */
package com.draranor.noice_reducer.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.draranor.noice_reducer.R;

import recorder.RecorderPrefs;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class RecorderSettingsActivity extends AppCompatActivity
        implements AdapterView.OnItemSelectedListener {

    private Spinner fileFormatSpinner;
    private Spinner channelSpinner;
    private Spinner frameRateSpinner;
    private ImageView backButton;

    ArrayAdapter fileFormatAdapter;
    ArrayAdapter channelAdapter;
    ArrayAdapter frameRateAdapter;

    private Map<String, String> fileFormats;
    private Map<Integer, String> channels;
    private Map<Integer, String> frameRates;

    /**
     * The maps keep insertion order, which every position lookup depends on.
     */
    public RecorderSettingsActivity() {
        fileFormats = new LinkedHashMap<>();
        channels = new LinkedHashMap<>();
        frameRates = new LinkedHashMap<>();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recorder_settings);

        initViews();

        populateOptions();

        initAdapters();

        setListeners();
    }

    /**
     * Example: position 1 is the second key, 12, labelled Stereo.
     */
    private void saveChannel(int position) {
        RecorderPrefs.putInt(
                this,
                "audio_channel",
                (Integer) channels.keySet().toArray()[position]
        );
    }

    /**
     * The key is stored as its string form, for example position 0 stores "m4a".
     */
    private void saveFileFormat(int position) {
        RecorderPrefs.setFileFormat(
                this,
                fileFormats.keySet().toArray()[position].toString()
        );
    }

    private void saveFrameRate(int position) {
        RecorderPrefs.putInt(
                this,
                "audio_frequency",
                (Integer) frameRates.keySet().toArray()[position]
        );
    }

    private int getChannelIndex() {
        int channelKey = RecorderPrefs.getInt(
                this,
                "audio_channel",
                16
        );
        // A stored 16 maps to position 0 (Mono); any other value, including 12, maps to position
        // 1.
        int index = channelKey == 16 ? 0 : 1;
        return index;
    }

    private int getFileFormatIndex() {
        String selectedFileFormat = RecorderPrefs.getFileFormat(
                this
        );
        // Returns -1 when the stored format is neither m4a nor wav.
        return Arrays.asList(fileFormats.keySet().toArray()).indexOf(selectedFileFormat);
    }

    private int getFrameRateIndex() {
        int selectedSampleRate = RecorderPrefs.getInt(
                this,
                "audio_frequency",
                44100
        );
        // The int is boxed to Integer, so indexOf compares by value: the default 44100 gives
        // position 0 and 32000 gives 1.
        return Arrays.asList(frameRates.keySet().toArray()).indexOf(selectedSampleRate);
    }

    /**
     * Adapters show the map values in insertion order, which keeps spinner positions aligned with
     * the key arrays used when saving.
     */
    private void initAdapters() {
        fileFormatAdapter = new ArrayAdapter(this,
                android.R.layout.simple_list_item_1, fileFormats.values().toArray());

        channelAdapter = new ArrayAdapter(this,
                android.R.layout.simple_list_item_1, channels.values().toArray());

        frameRateAdapter = new ArrayAdapter(this,
                android.R.layout.simple_list_item_1, frameRates.values().toArray());


        fileFormatSpinner.setAdapter(fileFormatAdapter);
        channelSpinner.setAdapter(channelAdapter);
        frameRateSpinner.setAdapter(frameRateAdapter);


        // Stored settings are applied before setListeners runs.
        channelSpinner.setSelection(getChannelIndex(), true);
        fileFormatSpinner.setSelection(getFileFormatIndex(), true);
        frameRateSpinner.setSelection(getFrameRateIndex(), true);
    }

    private void initViews() {
        fileFormatSpinner = (Spinner) findViewById(R.id.spFileFormat);
        channelSpinner = (Spinner) findViewById(R.id.spChannel);
        frameRateSpinner = (Spinner) findViewById(R.id.spFrameRate);
        backButton= (ImageView) findViewById(R.id.ivBackButton);
    }

    /**
     * Insertion order sets the spinner order; sample rates are listed from 44100 down to 16000,
     * then the channels, then the formats.
     */
    private void populateOptions() {
        frameRates.put(44100, String.valueOf(44100));
        frameRates.put(32000, String.valueOf(32000));
        frameRates.put(24000, String.valueOf(24000));
        frameRates.put(16000, String.valueOf(16000));

        channels.put(16, "Mono");
        channels.put(12, "Stereo");

        fileFormats.put("m4a", "m4a");
        fileFormats.put("wav", "wav");
    }

    private void setListeners() {
        fileFormatSpinner.setOnItemSelectedListener(this);
        channelSpinner.setOnItemSelectedListener(this);
        frameRateSpinner.setOnItemSelectedListener(this);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // One listener serves all three spinners, and each is told apart by the parent's id.
        switch (parent.getId()) {
            case R.id.spChannel: {
                saveChannel(position);
                break;
            }
            case R.id.spFileFormat: {
                saveFileFormat(position);
                break;
            }
            case R.id.spFrameRate: {
                saveFrameRate(position);
                break;
            }
        }
    }


    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        return;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}

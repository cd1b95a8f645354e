/*
 * Converts the loaded media into an audio file in a chosen format, built on the video player base
 * activity. onCreate wires the toolbar and views, starts a media probe and fills the format
 * spinner. The radio groups then switch between a simple mode and a settings card, where one
 * spinner shows either a constant-bitrate list or a 0–9 variable-quality list. Pressing convert
 * pauses playback; once a name is confirmed, processFile picks the output location on a worker
 * thread and starts a multi-threaded processor on the main thread with the chosen format, bitrate,
 * quality and encoding type. Processor callbacks drive progress, delete the output on reset or
 * finish, and scan it on success, while a user-type observer shows ads only to free users.
 */
package com.draranor.audio_video_manager.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.documentfile.provider.DocumentFile;

import com.arthenica.ffmpegkit.usecase.ExecuteBinaryResponseHandler;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.draranor.adhelper.util.AdType;
import com.draranor.noice_reducer._enum.FileFormat;
import com.draranor.noice_reducer.utilities.User;
import com.draranor.audio_video_manager.newAdController.AdLoader;
import com.draranor.audio_video_manager.newAdController.InterstitialAdManager;
import com.draranor.audio_video_manager.processorFactory.EncodingType;
import com.draranor.audio_video_manager.processorFactory.MultiThreadedProcessor;
import com.draranor.audio_video_manager.processorFactory.ProcessingStatus;
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory;

import app.media.AppState;
import app.media.AppUtils;
import app.media.MediaFileUtils;
import app.media.SavedOutput;
import app.media.StorageSettings;
import app.media.ffmpeg.BaseMediaTask;
import app.media.ffmpeg.MediaProbe;
import app.media.ffmpeg.MediaTask;
import app.player.BaseProcessingActivity;
import app.player.VideoPlayerActivity;
import app.processing.MediaJob;
import com.draranor.noice_reducer.R;
import app.storage.MediaPathResolver;
import adlisteners.AdLanviTecListener;

import java.io.File;
import java.util.ArrayList;

import org.draranor.cross_promo.helpers.LanviTecType;

/**
 * Implements the radio-group, click and processing listeners itself, so this one instance receives
 * both UI events and processor callbacks.
 */
public class AudioConverterActivity extends VideoPlayerActivity
    implements RadioGroup.OnCheckedChangeListener, View.OnClickListener,
    MultiThreadedProcessor.ProcessingListener {
  private Toolbar toolbar;
  private AppCompatSpinner formatSpinner;
  private AppCompatSpinner bitrateSpinner;
  private RadioGroup outputGroup;
  private RadioGroup encodingGroup;
  private SwitchCompat switchCompat;
  /**
   * Selected bitrate list entry as text, e.g. "128"; null until picked or after a reset.
   */
  private String bitrate;
  private ImageButton convertButton;
  private String fileName;
  private ProcessorsFactory processorsFactory;
  private String outputFormat;
  private TextView hintText;
  /**
   * Parsed as an integer by the bitrate helpers; null or non-numeric text makes them use their
   * fallbacks.
   */
  private String sampleRate;
  private EncodingType encodingType;
  /**
   * Position 0–9 in the quality list, as text; set only while the VBR list is in the spinner.
   */
  private String quality;
  private ConstraintLayout settingsCard;
  /**
   * Preselected position in the descending bitrate list, re-applied when the spinner reports
   * nothing selected.
   */
  private int bitrateIndex;
  private LinearLayout adContainer;
  private MediaTask processTask;
  public AdLoader adLoader2;
  public String fileExtension;

  /**
   * Returns ascending bitrates for the current format: OGG depends on sample rate, AC3 adds 448
   * and 640 above the common 32–320 ladder, and every other format gets that common ladder.
   */
  private int[] getBitrateOptions() {
    final FileFormat outputFormat = BaseMediaTask.toAudioFormat(this.outputFormat);
    int[] BitArray;
    switch (outputFormat) {
      case OGG:
        BitArray = getOggBitrateOptions();
        break;
      case AC3:
        BitArray = new int[] {32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 448, 640};
        break;
      default:
        BitArray = new int[] {32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    }
    return BitArray;
  }

  /**
   * Narrows the OGG ladder by sample rate, e.g. 16000 gives 32 to 96. A null or unparsable
   * sampleRate becomes 0 and, like any unlisted rate, gets the full ladder.
   */
  private int[] getOggBitrateOptions() {
    int currentSR = 0;
    try {
      currentSR = Integer.parseInt(this.sampleRate);
    } catch (Exception ignored) {}
    switch (currentSR) {
      case 8000:
        return new int[] {32};
      case 11025:
      case 12000:
        return new int[] {32, 48};
      case 16000:
        return new int[] {32, 48, 56, 64, 80, 96};
      case 22050:
      case 24000:
        return new int[] {32, 48, 56, 64, 80};
      case 32000:
        return new int[] {32, 48, 56, 64, 80, 96, 112, 128, 160};

      case 48000:
      case 44100:
        return new int[] {32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224};
      default:
        return new int[] {32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    }
  }

  private Context getContext() {
    return this;
  }

  /**
   * Starts the player and then the media probe, whose bitrate later caps the preselected entry in
   * findSelectedBitrateIndex.
   */
  private void initAds() {
    initPlayer();
    executeFfmpegBinary();
  }

  /**
   * Low sample rates map to smaller defaults, e.g. 22050 gives 64; 44100, 48000 and any unlisted
   * rate give 128.
   */
  private int getMp3BitrateForSampleRate(int sampleRate) {
    switch (sampleRate) {
      case 8000:
      case 11025:
      case 12000:
        return 32;
      case 16000:
        return 48;
      case 22050:
      case 24000:
        return 64;
      case 32000:
        return 96;
      default:
        return 128;
    }
  }

  /**
   * Picks the first entry in a descending list at or below the default bitrate. If the probe's
   * bitrate is not above the default, the target becomes that bitrate minus one, so the pick stays
   * strictly below the source. Example: MP3 at 44100 has default 128, index 5 of
   * 320,256,224,192,160,128,…; a probed 128 lowers the target to 127 and index 6 (112) is chosen.
   * If nothing qualifies, the last, smallest entry stays.
   */
  private int findSelectedBitrateIndex(ArrayList<String> bitrateList) {
    int defaultBitrate = getDefaultBitrate();
    if (ffmpegTask != null && defaultBitrate >= ffmpegTask.getBitRate()) {
      defaultBitrate = ffmpegTask.getBitRate() - 1;
    }

    int selectedIndex = bitrateList.size() - 1;

    for (int i = 0; i < bitrateList.size(); i++) {
      if (Integer.parseInt(bitrateList.get(i)) <= defaultBitrate) {
        selectedIndex = i;
        break;
      }
    }

    return selectedIndex;
  }

  /**
   * Assigned in executeFfmpegBinary during onCreate, so it is set before any bitrate list is
   * built.
   */
  private MediaProbe ffmpegTask;

  /**
   * The failure handler only defers to the base handler.
   */
  private void executeFfmpegBinary() {
    ffmpegTask = new MediaProbe(this, new ExecuteBinaryResponseHandler() {
        @Override
        public void onFailure(String s) {
          super.onFailure(s);
        }
     });
    ffmpegTask.process(new MediaJob(mediaUri, getTotalDuration()));
  }

  /**
   * AC3 gets 192, MP3 follows the sample rate (48000 is assumed when sampleRate is missing, giving
   * 128), and all other formats get 128.
   */
  private int getDefaultBitrate() {
    int currentSampleRate = 48000;
    try {
      currentSampleRate = Integer.parseInt(sampleRate);
    } catch (Exception ignored) {
    }

    final FileFormat audioFormat = BaseMediaTask.toAudioFormat(outputFormat);
    switch (audioFormat) {
      case AC3:
        return 192;
      case MP3:
        return getMp3BitrateForSampleRate(currentSampleRate);
      default:
        return 128;
    }
  }

  /**
   * resetValues repeats the clearing and also returns the encoding type to SIMPLE.
   */
  private void resetSettings() {
    bitrate = null;
    quality = null;
    sampleRate = null;
    hideSettingsCard();
    resetValues();
  }

  private void findAdContainer() {
    adContainer = findViewById(R.id.ad_container);
  }

  /**
   * Schedules two main-thread tasks: after 250 ms the banner container is shown and a banner is
   * loaded; after AppState.adDelayMillis an interstitial is requested, with empty listener
   * callbacks and any exception swallowed.
   */
  private void showAdsDelayed() {
    getMainHandler()
        .postDelayed(new Runnable() {
          @Override
          public void run() {
            adContainer.setVisibility(View.VISIBLE);

            loadAd();
          }
        }, 250);

    getMainHandler()
        .postDelayed(new Runnable() {
          @Override
          public void run() {
            try {
              InterstitialAdManager.Companion.getInstance().showAdWithCallback(AudioConverterActivity.this, new AdLanviTecListener() {
                @Override
                public void onLanviTecTriggered(LanviTecType incomingTab) {
                }

                @Override
                public void onAdTriggered(final AdType triggeredAdType) {}
              });
            } catch (Exception ignored) {
            }
          }
        }, AppState.adDelayMillis);
  }

  private void setupViews() {
    formatSpinner = findViewById(R.id.output_format_spinner_audio_cutter);
    // A 200 dp popup limit is passed along with its negative; setupBitrateSpinner later recomputes
    // both from the spinner height.
    int validMaxDropDownSize = AppUtils.dpToPx(200);
    super.alignSpinnerPopup(
        formatSpinner, formatSpinner, validMaxDropDownSize, validMaxDropDownSize * -1);
    bitrateSpinner = findViewById(R.id.spinner_bitrate);
    super.alignSpinnerPopup(
        bitrateSpinner, null, validMaxDropDownSize, validMaxDropDownSize * -1);
    hintText = findViewById(R.id.txt_encoding_hint);
    outputGroup = findViewById(R.id.output_radio_group);
    encodingGroup = findViewById(R.id.encoding_type_radio_group);
    convertButton = findViewById(R.id.btn_convert);
    settingsCard = findViewById(R.id.settings_card);
    switchCompat = findViewById(R.id.switch_compat);
    switchCompat.setVisibility(View.VISIBLE);
    // Checking a button in encodingGroup fires onCheckedChanged, so the switch opens or closes the
    // settings card.
    switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (b) {
          encodingGroup.check(R.id.bitrate_layout);
        } else {
          encodingGroup.check(R.id.simple_layout);
        }
      }
    });
    // Runs after onCreate restored fileName, so on recreation the intent's value replaces the
    // saved one.
    fileName = getIntent().getStringExtra("name");
    processorsFactory = new ProcessorsFactory(this, responseHandler);
    encodingType = EncodingType.SIMPLE;
    // Relies on setupToolbar having installed the toolbar as the action bar.
    getSupportActionBar().setTitle(fileName);
  }

  private boolean isSubscribedUser() {
    return User.userType.getValue() == User.Type.SUBSCRIBED;
  }

  /**
   * Written on processFile's worker thread in the storage-access branch.
   */
  SavedOutput savedFileResult;

  @Override
  public void onNameConfirmed(String confirmedFileName) {
    processFile(confirmedFileName);
  }

  /**
   * On legacy storage it only requests storage access. Otherwise the name is split at its last
   * dot, e.g. "song.mp3" gives "song" and "mp3". With no dot the base substring ends at -1 and
   * throws, so the dialog falls back to the whole name, which is then also the extension.
   */
  private void convertFile() {
    pausePlayback();
    if (MediaFileUtils.isLegacyStorage(getContext())) {
      MediaPathResolver.requestStorageAccess(this, getContext());
    } else {
      durationMillis = getTotalDuration();
      fileExtension = fileName.substring(fileName.lastIndexOf('.') + 1);
      try {
        showRenameDialog(fileName.substring(0, fileName.lastIndexOf('.')), fileExtension,
            ProcessorsFactory.ProcessorType.AUDIO_CONVERTER);
      } catch (Exception e) {
        showRenameDialog(
            fileName, fileExtension, ProcessorsFactory.ProcessorType.AUDIO_CONVERTER);
      }
    }
  }

  private void resetValues() {
    bitrate = null;
    sampleRate = null;
    quality = null;
    encodingType = EncodingType.SIMPLE;
  }

  /**
   * Walks the ascending options backwards so the list runs highest first, then preselects the
   * default. The dropdown limit is the spinner height times at most four rows.
   */
  private void setupBitrateSpinner() {
    final ArrayList<String> bitrateStringList = new ArrayList<>();
    int[] bitRateArray = getBitrateOptions();
    for (int i = bitRateArray.length - 1; i >= 0; i--) {
      bitrateStringList.add(String.valueOf(bitRateArray[i]));
    }
    bitrateIndex = findSelectedBitrateIndex(bitrateStringList);

    ArrayAdapter<String> bitrateSpinnerAdapter =
        new ArrayAdapter<>(this, R.layout.spinner_layout, bitrateStringList);

    bitrateSpinner.setAdapter(bitrateSpinnerAdapter);

    bitrateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        bitrate = bitrateStringList.get(i);
      }

      @Override
      public void onNothingSelected(AdapterView<?> adapterView) {
        bitrateSpinner.setSelection(bitrateIndex);
      }
    });
    bitrateSpinner.setSelection(bitrateIndex);

    int rows = 4;
    int validMaxDropDownSize = bitrateSpinner.getHeight() * Math.min(rows, bitrateSpinnerAdapter.getCount());
    super.alignSpinnerPopup(
        bitrateSpinner, null, validMaxDropDownSize, validMaxDropDownSize * -1);
  }

  /**
   * The chosen name drives the bitrate ladder, the default bitrate and the output file extension.
   */
  private void setupFormatSpinner() {
    final ArrayList<String> formatList = new ArrayList<>();
    formatList.add("mp3");
    formatList.add("aac");
    formatList.add("ac3");
    formatList.add("wav");
    formatList.add("ogg");
    formatList.add("m4a");
    formatList.add("flac");
    ArrayAdapter<String> formatSpinnerAdapter =
        new ArrayAdapter<>(this, R.layout.spinner_layout, formatList);
    formatSpinner.setAdapter(formatSpinnerAdapter);
    formatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        outputFormat = formatList.get(i);
      }

      @Override
      public void onNothingSelected(AdapterView<?> adapterView) {
        outputFormat = formatList.get(0);
      }
    });
  }

  /**
   * Reuses bitrateSpinner with entries 0 to 9, labelled HIGH at 0, MEDIUM at 5 and LOW at 9.
   * Swapping the adapter and listener leaves bitrate at the last CBR value picked.
   */
  private void setupQualitySpinner() {
    String[] qualityStringList = new String[10];
    for (int i = 0; i < qualityStringList.length; i++) {
      String qualityText = String.valueOf(i);
      if (i == 0) {
        qualityText += "\nHIGH";
      } else if (i == 5) {
        qualityText += "\nMEDIUM";
      } else if (i == 9) {
        qualityText += "\nLOW";
      }
      qualityStringList[i] = qualityText;
    }
    ArrayAdapter<String> bitrateSpinnerAdapter =
        new ArrayAdapter<>(this, R.layout.spinner_layout, qualityStringList);

    bitrateSpinner.setAdapter(bitrateSpinnerAdapter);

    bitrateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        quality = String.valueOf(i);
      }

      @Override
      public void onNothingSelected(AdapterView<?> adapterView) {
        quality = String.valueOf(0);
      }
    });
    int rows = 4;
    int validMaxDropDownSize = bitrateSpinner.getHeight() * Math.min(rows, bitrateSpinnerAdapter.getCount());
    super.alignSpinnerPopup(
        bitrateSpinner, null, validMaxDropDownSize, validMaxDropDownSize * -1);
  }

  private void setupToolbar() {
    // noinspection RedundantCast
    toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setTitle("");
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        onBackPressed();
      }
    });
  }

  private void showBitrateLayout() {
    settingsCard.setVisibility(View.VISIBLE);
  }

  private void hideSettingsCard() {
    settingsCard.setVisibility(View.GONE);
  }

  private void loadAd() {
    try {
      adLoader2 = new AdLoader(getContext(), adContainer, this);
      adLoader2.loadBanner();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Both are created in onCreate; processFile shows the dialog before starting its worker and
   * dismisses it through mainHandler on the main thread.
   */
  ProgressDialog progressDialog;
  Handler mainHandler;

  /**
   * Creates the output directory if it is absent, ignoring the mkdirs result. Conversion starts
   * only when a media URI is loaded.
   */
  private void processFile(String customName) {
    File file = new File(AppState.outputDirectory);
    if (!file.exists()) {
      boolean ignored = file.mkdirs();
    }
    if (VideoPlayerActivity.mediaUri != null) {
      progressDialog.show();
      new Thread(new Runnable() {
            @Override
            public void run() {
              try {
                // With storage access, the created document URI is both lastOutputUri and the
                // output path, and its file name is registered under savedKey.
                if (MediaFileUtils.isSafStorageEnabled(getActivityContext(AudioConverterActivity.this))) {
                  savedFileResult = MediaFileUtils.createOutputFile(getActivityContext(AudioConverterActivity.this),
                      customName, getOutputFormat(AudioConverterActivity.this), Boolean.TRUE, "Audio Converter");
                  final Uri docUri = savedFileResult.uri;
                  AppState.lastOutputUri = docUri.toString();
                  MediaPathResolver.registerOutput(AppState.savedKey, savedFileResult.fileName, AudioConverterActivity.this);
                  outputPath = docUri.toString();
                } else {
                  // lastOutputUri here has no extension, and outputPath appends one: directory
                  // "/out", name "clip" and format "mp3" give "/out/clip" and "/out/clip.mp3".
                  final String outputFileName =
                      MediaFileUtils.uniqueFileName(customName, getOutputFormat(AudioConverterActivity.this), ProcessorsFactory.ProcessorType.AUDIO_CONVERTER);
                  AppState.lastOutputUri = AppState.outputDirectory + File.separator + outputFileName;
                  MediaPathResolver.registerOutput(AppState.savedKey, outputFileName, AudioConverterActivity.this);
                  outputPath = AppState.lastOutputUri + "." + getOutputFormat(AudioConverterActivity.this);
                }
              } catch (Exception e) {
                // On any failure the job still starts, with this placeholder as its path.
                outputPath = "URI_NOT_FOUND";
              }
              // Runs only after outputPath has been set; it dismisses the dialog, then creates and
              // starts the processor on the main thread.
              mainHandler.post(new Runnable() {
                @Override
                public void run() {
                  progressDialog.dismiss();
                  try {
                    if (getProcessorsFactory(AudioConverterActivity.this) == null) {
                      setProcessorsFactory(AudioConverterActivity.this, new ProcessorsFactory(AudioConverterActivity.this, responseHandler));
                    }
                    setProcessTask(AudioConverterActivity.this, getProcessorsFactory(AudioConverterActivity.this).createProcessor(ProcessorsFactory.ProcessorType.MULTI_THREADED_PROCESSOR));

                    // durationExtra is parsed here; non-numeric text throws into the catch below,
                    // as does a missing class or native library.
                    getProcessTask(AudioConverterActivity.this).process(
                        new MediaJob(mediaUri, outputPath, getBitrate(AudioConverterActivity.this),
                            getQuality(AudioConverterActivity.this), getEncodingType(AudioConverterActivity.this),
                            ProcessorsFactory.ProcessorType.AUDIO_CONVERTER,
                            Long.parseLong(durationExtra)));
                    // Registered under processedKey only if starting the job did not throw.
                    MediaPathResolver.registerOutput(AppState.processedKey, outputPath, AudioConverterActivity.this);
                  } catch (Exception | NoClassDefFoundError | UnsatisfiedLinkError e) {
                    e.printStackTrace();
                    if (!isFinishing()) {
                      showMessage(getString(R.string.operation_failed));
                    }
                  }
                }
              });
            }
          })
          .start();


    } else {
      showError("Please Select a file");
    }
  }

  static Context getActivityContext(AudioConverterActivity audioConverterActivity) {
    return audioConverterActivity.getContext();
  }

  private void setHintText(String hint) {
    hintText.setText(hint);
  }

  /**
   * The toast text is centred when the default toast view is available; getView can return null on
   * newer Android versions, and that exception is swallowed so the toast still shows. On API 25
   * (N_MR1) no toast appears. Success messages also go through here.
   */
  @Override
  public void showError(String message) {
    if (Build.VERSION.SDK_INT != Build.VERSION_CODES.N_MR1) {
      Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
      try {
        TextView v = (TextView) toast.getView().findViewById(android.R.id.message);
        if (v != null) v.setGravity(Gravity.CENTER);
      } catch (Exception ignored) {

      }
      toast.show();
    }
  }

  @Override
  public void onProcessReset() {
    MediaFileUtils.deleteFile(outputPath);
  }

  /**
   * Deletes the output before passing the status and process reference to reportFailure.
   */
  @Override
  public void onFinished(boolean statusCode, String processRef) {
    onProcessReset();
    reportFailure(statusCode, processRef);
  }

  /**
   * @param progress total progress percentage
   */
  @Override
  public void onProgressPercent(int progress) {
    setProgressValue(progress);
  }

  @Override
  public void onStarted() {
    startProgress();
  }

  @Override
  public void onStatusChanged(ProcessingStatus status) {
    this.processingStatus = status;
  }


  /**
   * Deletes the output twice over: as a document through lastOutputUri, with errors ignored, and
   * as a path through outputPath after cancelling the task. The status then returns to IDEAL.
   */
  @Override
  public void resetUi() {
    try {
      if (AppState.lastOutputUri != null)
        DocumentFile.fromSingleUri(this, Uri.parse(AppState.lastOutputUri)).delete();
    } catch (Exception ignored) {

    }

    processTask.cancel();
    MediaFileUtils.deleteFile(outputPath);
    processingStatus = ProcessingStatus.IDEAL;
  }

  @Override
  public void onFinalStage() {
    setCanShowAd(true);
  }

  @Override
  public void onCompleting() {
    finishWithResult(false);
  }

  /**
   * Runs on resume and on every user-type change; removing the views drops any banner already
   * loaded.
   */
  public void hideAdContainerIfSubscribed() {
    try {
      if (isSubscribed()) {
        LinearLayout container = findViewById(R.id.ad_container);
        container.removeAllViews();
        container.setVisibility(View.GONE);
      }
    } catch (Exception ignored) {
    }
  }

  private boolean isSubscribed() {
    return User.userType.getValue() == User.Type.SUBSCRIBED;
  }

  /**
   * Finishes with true and then records the success; onCompleting finishes with false and records
   * nothing.
   */
  @Override
  public void onPrepareFinish() {
    finishWithResult(true);
    onProcessSuccess();
  }

  /**
   * Adds the file to the media store and bumps AppState.savedCount, which onDestroy persists.
   */
  @Override
  public void onProcessSuccess() {
    MediaFileUtils.scanMediaFile(this, outputPath);
    AppState.savedCount++;
    showError("File Saved");
  }

  /**
   * For request 101 with data, takes persistable read and write permission so access outlasts the
   * process. It stores the URI, then reads the stored value back and hands it to persistStorageUri
   * on a background thread.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    if (requestCode == 101 && resultCode == Activity.RESULT_OK && intent != null) {
      Uri uri = intent.getData();
      getContext().getContentResolver().takePersistableUriPermission(uri,
          Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
              Intent.FLAG_GRANT_READ_URI_PERMISSION);
      StorageSettings.Companion.saveUri(getApplicationContext(), uri.toString());
      new Thread(new Runnable() {
        @Override
        public void run() {
          MediaPathResolver.persistStorageUri(getApplicationContext(), Uri.parse(StorageSettings.Companion.getSavedUri(getApplicationContext())));
        }
      }).start();
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  /**
   * Serves both outputGroup and encodingGroup. simple_layout clears the settings; bitrate_layout
   * opens the card in CBR mode; cbr_list_item and vbr_list_item swap the spinner between the
   * bitrate and quality lists, each with its own hint.
   */
  @Override
  public void onCheckedChanged(RadioGroup group, int checkedId) {
    if (checkedId == R.id.simple_layout) {
      resetSettings();
      encodingType = EncodingType.SIMPLE;
    } else if (checkedId == R.id.bitrate_layout) {
      showBitrateLayout();
      encodingType = EncodingType.CBR;
      setupBitrateSpinner();
      setHintText(getString(R.string.hint_cbr));
    } else if (checkedId == R.id.cbr_list_item) {
      encodingType = EncodingType.CBR;
      setupBitrateSpinner();
      setHintText(getString(R.string.hint_cbr));
    } else if (checkedId == R.id.vbr_list_item) {
      encodingType = EncodingType.VBR;
      setupQualitySpinner();
      setHintText(getString(R.string.hint_vbr));
    }
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.btn_convert) {
      convertFile();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Keys must match those written in onSaveInstanceState.
    if (savedInstanceState != null) {
      fileName = savedInstanceState.getString("selectedFileName");
      outputFormat = savedInstanceState.getString("selectedOutputFormat");
      sampleRate = savedInstanceState.getString("selectedSampleRate");
      quality = savedInstanceState.getString("selectedQuality");
      bitrate = savedInstanceState.getString("selectedBitrate");
    }
    FirebaseCrashlytics.getInstance().setCustomKey(
        "CURRENT_ACTIVITY", "AudioConverterActivity"
    );
    // Both keys come from the same subscription check.
    FirebaseCrashlytics.getInstance().setCustomKey("IS_SUBSCRIBED_USER", this.isSubscribed());
    FirebaseCrashlytics.getInstance().setCustomKey("IS_AD_FREE_USER", this.isSubscribedUser());
    FirebaseCrashlytics.getInstance().log(
        "AudioConverterActivity onCreate(): savedInstanceState isNull? " + (savedInstanceState == null)
    );

    setContentView(R.layout.activity_audio_converter_page);
    progressDialog = BaseProcessingActivity.createProgressDialog(this, "Please Wait...");
    mainHandler = new Handler(Looper.getMainLooper());

    // Sets the shared user type before the observer is attached, so the first observed value
    // matches the stored subscription.
    if (AppUtils.isSubscribed(this)) {
      User.userType.setValue(User.Type.SUBSCRIBED);
    } else {
      User.userType.setValue(User.Type.FREE);
    }
    // setupToolbar must run before setupViews, which sets the action bar title.
    setupToolbar();
    setupViews();
    initAds();
    setupFormatSpinner();

    // Both groups route to this activity's onCheckedChanged.
    outputGroup.setOnCheckedChangeListener(this);
    encodingGroup.setOnCheckedChangeListener(this);
    convertButton.setOnClickListener(this);
    observeUserType();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Persists the count that onProcessSuccess increments.
    StorageSettings.Companion.persistCount(this, AppState.savedCount);
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onRestart() {
    super.onRestart();
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  protected void onResume() {
    super.onResume();
    hideAdContainerIfSubscribed();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString("selectedFileName", fileName);
    outState.putString("selectedOutputFormat", outputFormat);
    outState.putString("selectedSampleRate", sampleRate);
    outState.putString("selectedQuality", quality);
    outState.putString("selectedBitrate", bitrate);
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  private void observeUserType() {
    User.userType.observe(this, type -> onUserTypeChanged(type));
  }

  /**
   * FREE starts the delayed ads; any other type only hides the container if it is subscribed.
   */
  private void onUserTypeChanged(User.Type type) {
    hideAdContainerIfSubscribed();
    if (type == User.Type.FREE) {
      showAdsDelayed();
      // Runs right after showAdsDelayed schedules its 250 ms task, which reads adContainer, so the
      // field is set in time.
      findAdContainer();
    }
  }

  /**
   * Static accessors that take the activity explicitly; processFile's runnables read the format,
   * bitrate, quality, encoding type, factory and task through them.
   */
  static LinearLayout getAdContainer(AudioConverterActivity audioConverterActivity) {
    return audioConverterActivity.adContainer;
  }

  static void runAdLoad(AudioConverterActivity audioConverterActivity) {
    audioConverterActivity.loadAd();
  }

  static RadioGroup getEncodingGroup(AudioConverterActivity audioConverterActivity) {
    return audioConverterActivity.encodingGroup;
  }

  static EncodingType getEncodingType(AudioConverterActivity audioConverterActivity) {
    return audioConverterActivity.encodingType;
  }

  static MediaTask getProcessTask(AudioConverterActivity audioConverterActivity) {
    return audioConverterActivity.processTask;
  }

  static ProcessorsFactory getProcessorsFactory(AudioConverterActivity audioConverterActivity) {
    return audioConverterActivity.processorsFactory;
  }

  static AppCompatSpinner getBitrateSpinner(AudioConverterActivity audioConverterActivity) {
    return audioConverterActivity.bitrateSpinner;
  }

  static int getBitrateIndex(AudioConverterActivity audioConverterActivity) {
    return audioConverterActivity.bitrateIndex;
  }

  static String getBitrate(AudioConverterActivity audioConverterActivity) {
    return audioConverterActivity.bitrate;
  }

  static String getOutputFormat(AudioConverterActivity audioConverterActivity) {
    return audioConverterActivity.outputFormat;
  }

  static String getQuality(AudioConverterActivity audioConverterActivity) {
    return audioConverterActivity.quality;
  }

  static void setProcessTask(AudioConverterActivity audioConverterActivity,
      MediaTask mediaTask) {
    audioConverterActivity.processTask = mediaTask;
  }

  static void setProcessorsFactory(AudioConverterActivity audioConverterActivity,
      ProcessorsFactory processorsFactory) {
    audioConverterActivity.processorsFactory = processorsFactory;
  }

  static void setBitrate(AudioConverterActivity audioConverterActivity, String bitrate) {
    audioConverterActivity.bitrate = bitrate;
  }

  static void setOutputFormat(AudioConverterActivity audioConverterActivity,
      String outputFormat) {
    audioConverterActivity.outputFormat = outputFormat;
  }

  static void setQuality(AudioConverterActivity audioConverterActivity, String quality) {
    audioConverterActivity.quality = quality;
  }
}

// Stands in for RecordView of the record-view library (com.devlomi.record_view, the app's fork;
// not served): the members the recorder screens call. It counts the recording time on a
// Chronometer (start, pause, resume, stop, cancel), marks the RecordButton active while counting,
// tells an OnRecordListener, and plays the start / finish sounds the screen sets.
package com.devlomi.record_view;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.View;
import android.widget.Chronometer;

public class RecordView extends View {
    /** Which sound playSound plays. */
    public static final int START_SOUND = 1;
    public static final int FINISH_SOUND = 2;

    private Chronometer counter;
    private RecordButton button;
    private OnRecordListener listener;
    private int startSound, finishSound;
    private long base;
    private long pausedAt;
    private boolean running;
    private boolean paused;

    public RecordView(Context context) {
        super(context);
    }

    public void setCounterView(Chronometer counter) {
        this.counter = counter;
    }

    /** The elapsedRealtime the count runs from: elapsedRealtime() - getCounterTime() is the time counted. */
    public long getCounterTime() {
        return base;
    }

    /** Raw resource ids of the sounds; 0 = none. The screens play no error sound. */
    public void setCustomSounds(int startSound, int finishSound, int errorSound) {
        this.startSound = startSound;
        this.finishSound = finishSound;
    }

    public void setOnRecordListener(OnRecordListener listener) {
        this.listener = listener;
    }

    public void playSound(int which) {
        int res = which == START_SOUND ? startSound : which == FINISH_SOUND ? finishSound : 0;
        if (res == 0) {
            return;
        }
        MediaPlayer player = MediaPlayer.create(getContext(), res);
        if (player != null) {
            player.setOnCompletionListener(MediaPlayer::release);
            player.start();
        }
    }

    /** Starts counting from zero. */
    public void start(RecordButton recordButton) {
        button = recordButton;
        if (button != null) {
            button.setActivated(true);
        }
        running = true;
        paused = false;
        base = SystemClock.elapsedRealtime();
        if (counter != null) {
            counter.setBase(base);
            counter.start();
        }
        if (listener != null) {
            listener.onStart();
        }
    }

    public void pause() {
        if (!running || paused) {
            return;
        }
        paused = true;
        pausedAt = SystemClock.elapsedRealtime();
        if (counter != null) {
            counter.stop();
        }
    }

    /** Goes on counting from where pause left off. */
    public void resume() {
        if (!running || !paused) {
            return;
        }
        paused = false;
        base += SystemClock.elapsedRealtime() - pausedAt;
        if (counter != null) {
            counter.setBase(base);
            counter.start();
        }
    }

    /** Ends the count (the counter keeps showing it) and hands the time counted to the listener. */
    public void stop() {
        if (!running) {
            return;
        }
        long recordTime = (paused ? pausedAt : SystemClock.elapsedRealtime()) - base;
        end();
        if (listener != null) {
            listener.onFinish(recordTime);
        }
    }

    /** Ends the count without telling the listener and sets the counter back to zero. */
    public void cancel() {
        end();
        base = SystemClock.elapsedRealtime();
        if (counter != null) {
            counter.setBase(base);
        }
    }

    private void end() {
        running = false;
        paused = false;
        if (counter != null) {
            counter.stop();
        }
        if (button != null) {
            button.setActivated(false);
        }
    }
}

// Stand-in for the LineBarVisualizer view of the com.chibde audio visualizer library (not served):
// the members the app calls. It draws the waveform of a playing MediaPlayer's audio session as
// vertical bars around a centre line, captured with android.media.audiofx.Visualizer.
package com.chibde.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

public class LineBarVisualizer extends View {
    private final Paint paint = new Paint();
    private final Paint midLine = new Paint();
    private float density = 50;
    private byte[] bytes;
    private Visualizer visualizer;

    public LineBarVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLUE);
        midLine.setColor(Color.BLUE);
    }

    public void setColor(int color) {
        paint.setColor(color);
        midLine.setColor(color);
    }

    /** Number of bars across the width, kept between 10 and 256. */
    public void setDensity(float density) {
        this.density = Math.max(10, Math.min(256, density));
    }

    /**
     * Starts capturing the waveform of the given audio session. Capturing needs the RECORD_AUDIO
     * permission; without it (or without an audio effect engine) the view stays empty.
     */
    public void setPlayer(int audioSessionId) {
        release();
        try {
            visualizer = new Visualizer(audioSessionId);
            visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
            visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
                @Override
                public void onWaveFormDataCapture(Visualizer v, byte[] waveform, int samplingRate) {
                    bytes = waveform;
                    postInvalidate();
                }

                @Override
                public void onFftDataCapture(Visualizer v, byte[] fft, int samplingRate) {
                }
            }, Visualizer.getMaxCaptureRate() / 2, true, false);
            visualizer.setEnabled(true);
        } catch (RuntimeException | LinkageError e) {
            visualizer = null;
        }
    }

    public void release() {
        if (visualizer != null) {
            try {
                visualizer.release();
            } catch (RuntimeException ignored) {
            }
            visualizer = null;
        }
        bytes = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float mid = getHeight() / 2f;
        canvas.drawLine(0, mid, getWidth(), mid, midLine);
        if (bytes == null || bytes.length == 0) return;
        float barWidth = getWidth() / density;
        paint.setStrokeWidth(Math.max(1f, barWidth * 0.6f));
        int step = Math.max(1, (int) (bytes.length / density));
        for (int i = 0, bar = 0; i < bytes.length && bar < density; i += step, bar++) {
            // waveform bytes are unsigned 8-bit samples centred on 128
            float amplitude = Math.abs((bytes[i] & 0xFF) - 128) / 128f;
            float half = amplitude * mid;
            float x = bar * barWidth + barWidth / 2;
            canvas.drawLine(x, mid - half, x, mid + half, paint);
        }
    }
}

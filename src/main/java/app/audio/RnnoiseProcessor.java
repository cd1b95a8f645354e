/*
 * Runs the RnnoiseLib denoiser on a file and estimates its progress by watching the output file
 * grow. The constructor posts to the given handler to create progressHandler on that handler's
 * thread, and publishProgress delivers formatted percentages to the listener there.
 * monitorProgress polls from its own thread while process2 does the work. It stops on
 * AudioProcessor's interrupted or finished flags, or when the output is nearly as large as the
 * input.
 */
package app.audio;

import android.os.Handler;
import android.util.Log;

import com.draranor.noice_reducer.RnnoiseLib;

import java.io.File;
import java.text.DecimalFormat;

public class RnnoiseProcessor {
    private RnnoiseProgressListener listener;
    private Handler handler;
    private Handler progressHandler;
    private RnnoiseLib processor;
    /**
     * Volatile because it is read and written from different threads.
     */
    private volatile int progress;

    RnnoiseProcessor(Handler handler){
        this.handler=handler;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A Handler created here binds to the looper of the thread running this runnable,
                // so publishProgress needs this post to have run first.
                progressHandler=new Handler();
            }
        });
    }
    public int getProgress() {
        return progress;
    }

    /**
     * Returns -1 when process2 has not yet created a library instance.
     */
    public int interrupt(){
        if (processor != null) {
            return processor.processInterrupt();
        }
        return -1;
    }

    public void publishProgress(final double val) {
        this.progressHandler.post(new Runnable() {
            @Override
            public void run() {
                // Allows at most two fraction digits, so 45.678 becomes "45.68%".
                DecimalFormat df = new DecimalFormat();
                df.setMaximumFractionDigits(2);
                listener.onRnnoiseProgress(df.format(val) + "%");
            }
        });
    }

    public int process2(String in, String out) {
        // Kept in the field so interrupt can reach the instance doing the work.
        processor = new RnnoiseLib();
        return processor.process(in, out);
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setListener(RnnoiseProgressListener listener) {
        this.listener = listener;
    }

    public void monitorProgress(final String inputPath, final String outputPath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Waits one second before taking the first size sample.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Log.d("_RnnoiseProcessHandler", "show rnnoise process is called");
                File inputFile = new File(inputPath);
                File outputFile = new File(outputPath);
                Long inputSize = inputFile.length();
                while (!AudioProcessor.interrupted && !AudioProcessor.finished) {
                    Log.d("_RnnoiseProcessHandler", "showRnnoiseProgressInThread runnng");
                    Double outputSize = (double) outputFile.length();

                    Log.d("_RnnoiseProcessHandler", "input_size: " + inputSize + " output_size :" + outputSize + " percentage: " + (outputSize / inputSize));
                    // Treated as done once the output reaches 99.4% of the input or comes within
                    // 47,999 bytes of it. For example, 9,950,000 of 10,000,000 bytes ends the loop
                    // by ratio, and 960,000 of 1,000,000 ends it by difference.
                    if ((outputSize / inputSize) >= 0.994 || (inputSize - outputSize) <= 48000 - 1) {
                        // means the processing is finished here
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        Log.d("_RnnoiseProcessHandler", "rnnoise input==output in size");
                        break;
                    }

                    if (inputSize != 0) {
                        if (outputSize == 0) {
                            Log.d("_RnnoiseProcessHandler", "output file is still empty!");
                        } else {
                            // Maps file growth into this stage's share of overall progress: with
                            // statusPercent 20 and statusValue 50, a half-written output publishes
                            // 20 + 0.5 × 50 = 45.
                            double divisibleProgress = (outputSize / inputSize) * AudioProcessor.statusValue;
                            final double progress = AudioProcessor.statusPercent + divisibleProgress;
                            publishProgress(progress);
                            try {
                                // Samples are spaced 300 ms apart, but only after a publish.
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }


                    } else {
                        Log.d("_RnnoiseProcessHandler", "input file is empty");
                        break;
                    }

                }


            }
        }).start();
    }

}

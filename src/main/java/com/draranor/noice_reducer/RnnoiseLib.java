package com.draranor.noice_reducer;

public class RnnoiseLib {

    // Loads the native 'rnnoise' library on class initialization.
    static {
        // Throws UnsatisfiedLinkError on first use if the library can't load.
        System.loadLibrary("rnnoise");
    }

    public native int process(String inputFilePath, String outputFilePath);
    public native int processInterrupt();
}

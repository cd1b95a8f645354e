package com.draranor.audio_video_manager.processorFactory;

/**
 * How a MediaJob is encoded. Audio conversion: SIMPLE (codec defaults), CBR (constant bit rate,
 * -b:a) or VBR (variable bit rate, -q:a). Video conversion: CONVERT (change the container) or
 * COMPRESS (re-encode scaled down).
 */
public enum EncodingType {
    SIMPLE, CBR, VBR, CONVERT, COMPRESS
}

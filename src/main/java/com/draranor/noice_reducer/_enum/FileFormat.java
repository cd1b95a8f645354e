package com.draranor.noice_reducer._enum;

/**
 * Constants follow declaration order, so reordering them changes ordinal() and values(). Video
 * formats first, then the audio formats, then UNKNOWN for an unsupported extension.
 */
public enum FileFormat{
    GP3,
    AVI,
    FLV,
    WEBM,
    MP4,
    MPG,
    MOV,
    MTS,
    MKV,
    M4V,
    MPEG,
    WMV,
    VOB,
    WAV,
    MP3,
    OGG,
    AC3,
    AAC,
    M4A,
    AMR,
    PCM,
    FLAC,
    UNKNOWN
}

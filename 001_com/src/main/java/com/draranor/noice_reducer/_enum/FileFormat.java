package com.draranor.noice_reducer._enum;

/**
 * Constants follow declaration order, so reordering them changes ordinal() and values().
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
    VOB
}

/*
 * Holds photo file extensions as lowercase strings without a leading dot.
 */
package com.draranor.mediaPicker.data.enums

/**
 * All photo formats that can be added in media picker
 */
enum class PhotoFormat(val type: String) {
    /**
     * JPEG and JPG, like TIFF and TIF, are separate entries, so each spelling has its own
     * constant.
     */
    JPEG("jpeg"),
    JPG("jpg"),
    PNG("png"),
    GIF("gif"),
    BMP("bmp"),
    TIFF("tiff"),
    TIF("tif"),
    HEIF("heif"),
    HEIC("heic"),
    RAW("raw"),
    CR2("cr2"),
    NEF("nef"),
    ARW("arw"),
    ORF("orf"),
    PSD("psd"),
    WEBP("webp"),
    EXR("exr"),
    JFIF("jfif"),
    PNM("pnm"),
    HDR("hdr"),
    SVG("svg"),
    EPS("eps"),
    PDF("pdf"),
    AI("ai"),
    AVIF("avif"),
    STL("stl"),
    FBX("fbx"),
}

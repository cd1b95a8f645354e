/*
 * Lists image-related file extensions as lowercase strings without a leading dot.
 */
package com.draranor.mediaPicker.common.data.enums

enum class PhotoFormat(val type: String) {
    JPEG("jpeg"),
    /**
     * The spellings jpeg and jpg are separate constants with their own type strings, as are tiff
     * and tif.
     */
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

/*
 * Kotlin bridge to the NoiseReducerV1V3 native library. Every method is external and runs native
 * code that takes file paths, names, indices, volumes or flags, and some return lists of strings.
 * The class holds no Kotlin fields, so any effect of the update and set calls stays on the native
 * side.
 */
package com.draranor.noice_reducer.newAppV1V3.domain.bridger

import com.draranor.noice_reducer.newAppV1V3.data.repositories.JniWrapperObserver

import java.util.ArrayList

class JniWrapper {
    /**
     * Hands a Kotlin object to native code, although the interface itself declares no methods.
     */
    external fun initJniObserver(jniObserver: JniWrapperObserver)

    external fun getFileInfoFetchCommand(filePath: String) : ArrayList<String>

    external fun initVideoConverterManager(numOfFiles : Int)
    external fun initAudioConverterManager()

    external fun getCommand(progressValue: String, fileName: String) : ArrayList<String>
    external fun addVideoFile(filePath: String, fileName: String)
    external fun addAudioFile(filePath: String, fileName: String)

    external fun updateAudioFileFormatForAudioFile(selectedIndex : Int)
    external fun updateAudioVolumeForAudioFile(selectedVolume: Double)
    external fun setVideoDisabledForAudioFile(value : Boolean)

    external fun updateAudioFileFormatForVideoFile(selectedIndex : Int)
    external fun updateAudioVolumeForVideoFile(selectedVolume: Double)
    external fun setVideoDisabledForVideoFile(value : Boolean)

    external fun getOriginalAudioCodecForVideoFile() : Int
    external fun updateOriginalAudioCodecForVideoFile(selectedIndex : Int)
    external fun updateOriginalAudioCodecForAudioFile(selectedIndex : Int)

    external fun getAudioExtractionCommand(filePath: String, fileName: String): ArrayList<String>
    external fun getAudioVideoMergeCommand(
        inputPath: String,
        audioFileName: String,
        outputPath: String
    ): ArrayList<String>

    external fun getAudioCommandForAudioFile(
        outputPath: String,
        audioFileName: String,
    ): ArrayList<String>

    external fun getAudioCommandForVideoFile(
        outputPath: String,
        audioFileName: String
    ): ArrayList<String>

    // Loads the native library each time a wrapper is created.
    init {
        // Loading runs in the constructor, so external methods can only be reached through a
        // constructed instance. The JVM loads a given library once per class loader, so later
        // constructions do not load it again.
        System.loadLibrary("NoiseReducerV1V3")
    }
}

/*
 * Holds the input, output and processing settings for one media processing job as a single
 * serializable record. Callers fill a Builder through chained setters and call build(), which
 * passes the collected values to the private constructor. Decoding through kotlinx.serialization
 * is the other way an instance is produced. Most properties are var, so later steps can update
 * paths, sizes and command lists on the built object in place. serverTaskId and serverParentId
 * have no builder setters and start as null, so they can only be assigned after construction.
 */
package com.draranor.noise_reducer_v3.newAppV1V3.data.models

import com.draranor.noise_reducer_v3.newAppV1V3.data.enums.AudioCodecMode
import com.draranor.noise_reducer_v3.newAppV1V3.data.enums.AudioFormatMode
import com.draranor.noise_reducer_v3.newAppV1V3.data.enums.MediaType
import com.draranor.noise_reducer_v3.newAppV1V3.data.enums.ProcessorType
import com.draranor.noise_reducer_v3.newAppV1V3.data.enums.VideoFormatMode
import com.draranor.noise_reducer_v3.newAppV1V3.network.data.model.AudioProcessingInfoModel
import com.draranor.noise_reducer_v3.newAppV1V3.network.data.model.MLInfoModel
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The constructor is private, so code outside this class creates instances only through
 * Builder.build(). inputDurationInMillis is encoded under the key inputDuration, so renaming the
 * property keeps stored data readable, but changing that serial name breaks decoding of older
 * records. When decoding, every property without a default must be present, even a nullable one.
 * Properties with defaults may be absent and then take those defaults. With kotlinx Json's default
 * settings, values equal to their default are left out when encoding.
 */
@Serializable
class ProcessInfo private constructor(
    var fileInfo: String?,
    val originalInputTitle: String?,
    val inputAudioUri: String?,
    var inputAudioPath: String?,
    var inputAudioTitle: String?,
    var inputAudioFormat: String?,
    val inputVideoUri: String?,
    var inputVideoPath: String?,
    var inputVideoTitle: String?,
    var inputVideoFormat: String?,
    @SerialName("inputDuration")
    var inputDurationInMillis: Long,
    var inputAudioSize: Long,
    var inputVideoSize: Long,
    var inputMediaType: MediaType?,
    var outputTitle: String?,
    var outputPath: String?,
    var musicPath: String?,
    var extractedAudioPath: String?,
    var outputDirectory: String?,
    val outputAudioFormat: AudioFormatMode?,
    val outputVideoFormat: VideoFormatMode?,
    val processorType: ProcessorType?,
    var command: ArrayList<String>?,
    var audioProcessingInfoModels: ArrayList<AudioProcessingInfoModel>?,
    var availableMLModels: ArrayList<MLInfoModel>? = null,
    var audioConversionModel: AudioConversionModel?,
    var selectedNoiseReductionModelId: Int?,
    var shouldUpdateOriginalAudioCodec: Boolean = false,
    var audioCodecFormFileInfo: AudioCodecMode = AudioCodecMode.LIBMP_3LAME,
    var serverTaskId: Int? = null,
    var serverParentId: Int? = null
) {

    /**
     * Collects values in private fields that start at null, 0, false or LIBMP_3LAME, so any setter
     * left uncalled yields that value in the built instance. Each setter assigns one field and
     * returns this for chaining, and calling a setter twice keeps the last value.
     */
    class Builder {
        private var fileInfo: String? = null
        private var originalInputTitle: String? = null
        private var inputAudioUri: String? = null
        private var inputAudioPath: String? = null
        private var inputAudioTitle: String? = null
        private var inputAudioFormat: String? = null
        private var inputVideoUri: String? = null
        private var inputVideoPath: String? = null
        private var inputVideoTitle: String? = null
        private var inputVideoFormat: String? = null
        private var outputTitle: String? = null
        private var outputPath: String? = null
        private var musicPath: String? = null
        private var extractedAudioPath: String? = null
        private var outputDirectory: String? = null
        private var outputAudioFormat: AudioFormatMode? = null
        private var outputVideoFormat: VideoFormatMode? = null
        private var processorType: ProcessorType? = null
        private var command: ArrayList<String>? = null
        private var audioProcessingInfoModels: ArrayList<AudioProcessingInfoModel>? = null
        private var availableMLModels: ArrayList<MLInfoModel>? = null
        private var audioConversionModel: AudioConversionModel? = null
        private var selectedNoiseReductionModelId: Int? = null
        private var shouldUpdateOriginalAudioCodec: Boolean = false
        /**
         * Duration and both sizes default to 0, so a built instance cannot tell an unset value
         * from a real zero.
         */
        private var inputDurationInMillis: Long = 0
        private var inputAudioSize: Long = 0
        private var inputVideoSize: Long = 0
        /**
         * Stays null unless setInputMediaType is called. That setter takes a non-null MediaType,
         * so the builder can set this value but never reset it to null.
         */
        private var inputMediaType: MediaType? = null
        /**
         * Matches the constructor default, so skipping the setter gives LIBMP_3LAME, and so does
         * decoding a record without this field.
         */
        private var audioCodecFormFileInfo: AudioCodecMode =  AudioCodecMode.LIBMP_3LAME

        fun setFileInfo(fileInfo: String?): Builder {
            this.fileInfo = fileInfo
            return this
        }

        fun setOriginalInputTitle(originalInputTitle: String?): Builder {
            this.originalInputTitle = originalInputTitle
            return this
        }

        fun setInputAudioUri(inputAudioUri: String?): Builder {
            this.inputAudioUri = inputAudioUri
            return this
        }

        fun setInputAudioPath(inputAudioPath: String?): Builder {
            this.inputAudioPath = inputAudioPath
            return this
        }

        fun setInputAudioTitle(inputAudioTitle: String?): Builder {
            this.inputAudioTitle = inputAudioTitle
            return this
        }

        fun setInputAudioFormat(inputAudioFormat: String?): Builder {
            this.inputAudioFormat = inputAudioFormat
            return this
        }

        fun setInputVideoUri(inputVideoUri: String?): Builder {
            this.inputVideoUri = inputVideoUri
            return this
        }

        fun setInputVideoPath(inputVideoPath: String?): Builder {
            this.inputVideoPath = inputVideoPath
            return this
        }

        fun setInputVideoTitle(inputVideoTitle: String?): Builder {
            this.inputVideoTitle = inputVideoTitle
            return this
        }

        fun setInputVideoFormat(inputVideoFormat: String?): Builder {
            this.inputVideoFormat = inputVideoFormat
            return this
        }

        fun setOutputTitle(outputTitle: String?): Builder {
            this.outputTitle = outputTitle
            return this
        }

        fun setOutputPath(outputPath: String?): Builder {
            this.outputPath = outputPath
            return this
        }

        fun setMusicPath(musicPath: String?): Builder {
            this.musicPath = musicPath
            return this
        }

        fun setExtractedAudioPath(extractedAudioPath: String?): Builder {
            this.extractedAudioPath = extractedAudioPath
            return this
        }

        fun setOutputDirectory(outputDirectory: String?): Builder {
            this.outputDirectory = outputDirectory
            return this
        }

        fun setOutputAudioFormat(outputFormat: AudioFormatMode?): Builder {
            this.outputAudioFormat = outputFormat
            return this
        }

        fun setOutputVideoFormat(outputFormat: VideoFormatMode?): Builder {
            this.outputVideoFormat = outputFormat
            return this
        }

        fun setProcessorType(processorType: ProcessorType?): Builder {
            this.processorType = processorType
            return this
        }

        /**
         * The list is stored by reference, not copied. Every ProcessInfo built from this Builder
         * holds the same ArrayList, and changes made through either side are seen by both.
         */
        fun setCommand(command: ArrayList<String>?): Builder {
            this.command = command
            return this
        }

        /**
         * Despite its name, this fills the audioProcessingInfoModels property. The list is stored
         * by reference, like the command list.
         */
        fun setNoiseReductionInfoModels(audioProcessingInfoModels: ArrayList<AudioProcessingInfoModel>?): Builder {
            this.audioProcessingInfoModels = audioProcessingInfoModels
            return this
        }

        /**
         * Also stored by reference, and passed explicitly to the constructor, so it replaces the
         * constructor's null default.
         */
        fun setAvailableMLModels(availableMLModels: ArrayList<MLInfoModel>?): Builder{
            this.availableMLModels = availableMLModels
            return this
        }

        fun setAudioConversionModel(audioConversionModel: AudioConversionModel?): Builder {
            this.audioConversionModel = audioConversionModel
            return this
        }

        fun setSelectedNoiseReductionModelId(selectedNoiseReductionModelId: Int?): Builder {
            this.selectedNoiseReductionModelId = selectedNoiseReductionModelId
            return this
        }

        fun setShouldUpdateOriginalAudioCodec(shouldUpdateOriginalAudioCodec: Boolean) : Builder{
            this.shouldUpdateOriginalAudioCodec = shouldUpdateOriginalAudioCodec
            return this
        }

        fun setInputDurationInMillis(inputDurationInMillis: Long) : Builder{
            this.inputDurationInMillis = inputDurationInMillis
            return this
        }
        fun setInputAudioSize(inputAudioSize: Long) : Builder{
            this.inputAudioSize = inputAudioSize
            return this
        }

        fun setInputVideoSize(inputVideoSize: Long) : Builder{
            this.inputVideoSize = inputVideoSize
            return this
        }

        fun setInputMediaType(inputMediaType: MediaType) : Builder {
            this.inputMediaType = inputMediaType
            return this
        }

        fun setAudioCodecFormFileInfo(audioCodecFormFileInfo: AudioCodecMode) : Builder {
            this.audioCodecFormFileInfo = audioCodecFormFileInfo
            return this
        }

        /**
         * Each call creates a new ProcessInfo from the current field values. One Builder can
         * therefore produce several instances, and those instances share any list objects set on
         * it.
         */
        fun build(): ProcessInfo {
            // Arguments are positional and follow the constructor's order, not the builder's field
            // order. inputDurationInMillis, inputAudioSize, inputVideoSize and inputMediaType sit
            // between inputVideoFormat and outputTitle. Many neighbouring arguments are String?,
            // so swapping two still compiles and silently puts a value in the wrong property.
            // serverTaskId and serverParentId are not passed, so every built instance starts with
            // both set to null.
            return ProcessInfo(
                fileInfo,
                originalInputTitle,
                inputAudioUri,
                inputAudioPath,
                inputAudioTitle,
                inputAudioFormat,
                inputVideoUri,
                inputVideoPath,
                inputVideoTitle,
                inputVideoFormat,
                inputDurationInMillis,
                inputAudioSize,
                inputVideoSize,
                inputMediaType,
                outputTitle,
                outputPath,
                musicPath,
                extractedAudioPath,
                outputDirectory,
                outputAudioFormat,
                outputVideoFormat,
                processorType,
                command,
                audioProcessingInfoModels,
                availableMLModels,
                audioConversionModel,
                selectedNoiseReductionModelId,
                shouldUpdateOriginalAudioCodec,
                audioCodecFormFileInfo
            )
        }
    }
}

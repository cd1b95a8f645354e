/*
 * Describes one chosen media item: its identity, storage location, size, dates, media and model
 * type, and the ML models available for it. Java serialization writes the plain fields but skips
 * the three transient Compose state holders, so a deserialized copy does not get their default
 * states back.
 */
package com.draranor.noise_reducer_v3.newAppV1V3.network.data.model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.ImageBitmap
import com.draranor.noise_reducer_v3.newAppV1V3.data.enums.MediaType
import com.draranor.noise_reducer_v3.newAppV1V3.data.enums.ModelType
import java.io.Serializable
import java.util.ArrayList

/**
 * Duration defaults to -1 instead of null when not given, while mediaType and modelType have no
 * default and must always be passed.
 */
data class SelectedMediaModel(
    var id: String? = null,
    var title: String? = null,
    var phAsset: Any? = null,
    var uri: String? = null,
    var size: Long? = null,
    var path: String? = null,
    var duration: Long? = -1,
    var mediaType: MediaType,
    var modifiedDate: Long? = null,
    var creationDate: Long? = null,
    var modelType: ModelType,
    var availableMLModels: ArrayList<MLInfoModel>? = null,
    // for ui update purpose
    @kotlin.jvm.Transient
    var thumbnail: MutableState<ImageBitmap?> = mutableStateOf(null),
    @kotlin.jvm.Transient
    var isSelected: MutableState<Boolean> = mutableStateOf(false),
    @kotlin.jvm.Transient
    var totalSelections: MutableState<Int> = mutableIntStateOf(0)
) : Serializable

/*
 * Describes one demo tab by its title, optional file URL and media type, which defaults to audio.
 */
package com.draranor.noise_reducer_v3.newAppV1V3.data.models

import com.draranor.noise_reducer_v3.newAppV1V3.data.enums.MediaType
import java.io.Serializable

data class DemoTab(
    val title: String = "",
    val fileUrl: String? = null,
    val mediaType: MediaType = MediaType.AUDIO
) : Serializable

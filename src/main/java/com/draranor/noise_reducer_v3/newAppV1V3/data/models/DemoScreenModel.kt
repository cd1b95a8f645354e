/*
 * Groups a demo type with its tabs and the initially selected tab.
 */
package com.draranor.noise_reducer_v3.newAppV1V3.data.models

import java.io.Serializable

data class DemoScreenModel(
    val type: DemoType,
    val tabs: List<DemoTab>,
    val defaultSelectedTab: DemoTab,
) : Serializable

/*
 * Four home pager pages, each with an index and selected and unselected icon file names; editor
 * and history reuse one icon for both.
 */
package com.draranor.noice_reducer.newAppV1V3.data.enums

enum class HomeScreenPagerStage(
    val value: Int,
    val selectedIcon: String,
    val unSelectedIcon: String
) {
    HOME_SCREEN(0, "ic_home_fill.png", "ic_home_outline.png"),
    EDITOR_SCREEN(1, "ic_media_editor.png", "ic_media_editor.png"),
    HISTORY_SCREEN(2, "ic_history.xml", "ic_history.xml"),
    OUTPUT_SCREEN(3, "ic_folder_fill.png", "ic_folder_outline.png"),
}

/*
 * Selects which target size PointConverter scales pen coordinates to.
 */
package com.obnevio.ralverix.notebook.paper.util

enum class ConvertMode {
    NOTEBOOK_LIST,

    // 实时绘制
    REAL_TIME_OR_PLAY,
    PREVIEW
}

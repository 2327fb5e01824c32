package com.obnevio.peltelio.note

import com.obnevio.cyrilin.core.MarkerOfflineAndOnlineDataController

// 收集摘录数据并交给 fragment 处理
suspend fun PelteLioFragment.initCyriLinData() {
    // Every collected extract is handled as a new change, never as an undo.
    MarkerOfflineAndOnlineDataController.collectOfflineExtractFlow { data ->
        handleCyriLinData(isUndo = false,data)
    }
}

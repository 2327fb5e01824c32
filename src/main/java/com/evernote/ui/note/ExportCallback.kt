package com.evernote.ui.note

/**
 * 用于素材库导出结果的回调
 */
interface ExportCallback {

    /** 最后一个素材添加完成 */
    fun onExportSuccess()

    /** 无可导出素材或导出出错 */
    fun onExportComplete()
}

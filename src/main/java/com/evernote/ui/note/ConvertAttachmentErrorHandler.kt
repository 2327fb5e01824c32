/*
 * Error handler for the attachment conversion: it ends the export through onExportComplete first,
 * then logs the message, which reads null when t or its message is null.
 */
package com.evernote.ui.note

import logging3.Timber as Logger

/**
 * 异常回调：回调导出结束并记录异常
 */
internal class ConvertAttachmentErrorHandler(
        private val exportResult: ExportCallback
) : (Throwable?) -> Unit {

    override fun invoke(t: Throwable?) {
        exportResult.onExportComplete()
        if (Logger.isLoggable(6, null)) {
            Logger.log(6, null, null, "NoteTools_convert attachment to material error msg:${t?.message}")
        }
    }
}

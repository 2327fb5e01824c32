/*
 * Error handler for one material save: only the handler for the last item ends the export and
 * logs; errors on earlier items are dropped without a log.
 */
package com.evernote.ui.note

import logging3.Timber as Logger

/**
 * 异常回调：若为最后一个元素，回调导出结束并记录异常
 */
internal class MaterialAddErrorHandler(
        private val isLast: Boolean,
        private val exportResult: ExportCallback
) : (Throwable?) -> Unit  {

    override fun invoke(t: Throwable?) {
        if (isLast) {
            exportResult.onExportComplete()
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "NoteTools_add material exception:${t?.message}")
            }
        }
    }
}

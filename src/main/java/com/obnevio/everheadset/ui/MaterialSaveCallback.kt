/*
 * Import callback for a library material. On success it logs a tagged message and then calls
 * SoldeLioUtils.saveTempMaterial. On error it only logs, and the reason text is not included in
 * the message. Each message is built only when the logger reports its level as loggable, so the
 * string work is skipped otherwise.
 */
package com.obnevio.everheadset.ui

import com.obnevio.everheadset.SoldeLioUtils
import com.obnevio.everscan.note.LibraryImportCallback
import com.obnevio.library.bean.Material
import logging3.Timber as AppLogger

class MaterialSaveCallback internal constructor() : LibraryImportCallback {
    override fun onImported(material: Material) {
        if (AppLogger.isLoggable(3, null)) {
            val message = StringBuilder()
            message.append("[EVER_BUDS]")
            message.append(" - ")
            message.append("save failed material success!")
            AppLogger.log(3, null, null, message.toString())
        }
        // Runs whether or not logging is enabled, since it sits outside the loggable check.
        SoldeLioUtils.saveTempMaterial()
    }

    override fun onError(reason: String) {
        if (AppLogger.isLoggable(3, null)) {
            val message = StringBuilder()
            message.append("[EVER_BUDS]")
            message.append(" - ")
            message.append("save failed material fail!")
            AppLogger.log(3, null, null, message.toString())
        }
    }
}

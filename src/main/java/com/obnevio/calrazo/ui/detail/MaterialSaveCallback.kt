/*
 * Result handler for importing a material into the library. On success it logs, ensures the shared
 * CalraZoDeviceInfo exists and clears its temporary material; on error it only logs.
 */
package com.obnevio.calrazo.ui.detail

import com.obnevio.calrazo.CalraZoDeviceInfo
import com.obnevio.everscan.note.LibraryImportCallback
import com.obnevio.library.bean.Material
import logging3.Timber as Logger
import java.util.Objects

class MaterialSaveCallback(private val fragment: CalraZoDeviceDetailFragment) : LibraryImportCallback {
    override fun onImported(material: Material) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[EVER_PIN] - save failed material success!")
        }
        // create the shared device info on first use
        if (CalraZoDeviceInfo.instance == null) {
            // The second null check inside the lock keeps two threads from each creating an
            // instance.
            synchronized(CalraZoDeviceInfo::class.java) {
                if (CalraZoDeviceInfo.instance == null) {
                    CalraZoDeviceInfo.instance = CalraZoDeviceInfo()
                }
            }
        }
        // Temp material is cleared only after a successful import, so a failed import leaves it in
        // place.
        CalraZoDeviceInfo.instance!!.clearTempMaterial()
        Objects.requireNonNull(fragment)
    }

    override fun onError(message: String) {
        if (Logger.isLoggable(6, null)) {
            Logger.log(6, null, null, "[EVER_PIN] - save failed material fail!")
        }
    }
}

/*
 * Import callback for saving a material. On success it logs at level 4, makes sure the shared
 * CalraZoDeviceInfo exists, clears its temporary material and refreshes the fragment's audio list.
 * On error it only logs at level 6, leaving the temporary material and the list as they are.
 */
package com.obnevio.calrazo.ui

import com.obnevio.calrazo.CalraZoDeviceInfo
import com.obnevio.everscan.note.LibraryImportCallback
import com.obnevio.library.bean.Material
import logging3.Timber as AppLogger

class MaterialSaveCallback internal constructor(private val audioListFragment: CalraZoAudioListFragment) : LibraryImportCallback {
    override fun onImported(material: Material) {
        if (AppLogger.isLoggable(4, null)) {
            AppLogger.log(4, null, null, "[EVER_PIN] - save failed material success!")
        }
        // lazily create the shared device info instance
        if (CalraZoDeviceInfo.instance == null) {
            synchronized(CalraZoDeviceInfo::class.java) {
                // Checked again under the lock so that two threads that both saw null outside it
                // do not each create an instance.
                if (CalraZoDeviceInfo.instance == null) {
                    CalraZoDeviceInfo.instance = CalraZoDeviceInfo()
                }
            }
        }
        val info = CalraZoDeviceInfo.instance
        // Cleared before the list refresh, so updateAudioList runs after the temporary material is
        // gone.
        info!!.clearTempMaterial()
        audioListFragment.updateAudioList()
    }

    override fun onError(message: String) {
        if (AppLogger.isLoggable(6, null)) {
            AppLogger.log(6, null, null, "[EVER_PIN] - save failed material fail!")
        }
    }
}

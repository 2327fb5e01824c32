/*
 * Listens for the result of importing a material. On success it logs, has the shared DeviceStore
 * save its temporary material, then refreshes the audio list. On failure it only logs.
 */
package com.obnevio.calrazo.ui

import app.calrazo.store.DeviceStore
import com.obnevio.everscan.material.ImportListener
import com.obnevio.library.bean.Material
import logging3.Timber as Logger

class JsEvent internal constructor(private val listFragment: CalraZoAudioListFragment) : ImportListener {

    override fun onSuccess(material: Material) {
        val logger = Logger
        if (logger.isLoggable(4, null)) {
            logger.log(4, null, null, "[EVER_PIN] - save failed material success!")
        }
        // Create the shared store on first use (double-checked locking)
        if (DeviceStore.instance == null) {
            synchronized(DeviceStore::class.java) {
                // Checked again under the lock, so two threads that both pass the first check
                // still create only one store.
                if (DeviceStore.instance == null) {
                    DeviceStore.instance = DeviceStore()
                }
            }
        }
        DeviceStore.instance!!.saveTempMaterial()
        // Called after saveTempMaterial returns, so the refresh comes after the save is requested.
        listFragment.updateAudioList()
    }

    override fun onError(errorMsg: String?) {
        val logger = Logger
        if (logger.isLoggable(6, null)) {
            logger.log(6, null, null, "[EVER_PIN] - save failed material fail!")
        }
    }
}

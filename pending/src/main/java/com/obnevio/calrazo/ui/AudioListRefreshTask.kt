/*
 * Runnable that, when run, calls uploadTempMaterial on the given fragment.
 */
package com.obnevio.calrazo.ui

internal class AudioListRefreshTask(private val fragment: CalraZoAudioListFragment) : Runnable {
    override fun run() {
        fragment.uploadTempMaterial()
    }
}

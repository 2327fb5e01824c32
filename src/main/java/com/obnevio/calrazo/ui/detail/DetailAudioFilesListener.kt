/*
 * Adapts AudioFilesCallback to the device detail fragment by passing each loaded audio file list
 * to its onSyncFileListReady.
 */
package com.obnevio.calrazo.ui.detail

import com.obnevio.calrazo.bean.AudioFileInfo
import com.obnevio.calrazo.ui.AudioFilesCallback

class DetailAudioFilesListener(private val fragment: CalraZoDeviceDetailFragment) : AudioFilesCallback{
    override fun onAudioFilesLoaded(data: List<AudioFileInfo>) {
        CalraZoDeviceDetailFragment.onSyncFileListReady(fragment, data)
    }
}

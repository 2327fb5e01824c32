package com.obnevio.calrazo.ui

import com.obnevio.calrazo.bean.AudioFileInfo

/**
 * get audio list callback
 */
interface AudioFileListCallback {
    /**
     * audio list load finished
     */
    fun onAudioFilesLoaded(audioFileInfoList: List<AudioFileInfo>)
}

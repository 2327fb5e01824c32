/*
 * Callback interface through which a loaded list of audio file infos is delivered.
 */
package com.obnevio.calrazo.ui

import com.obnevio.calrazo.bean.AudioFileInfo

interface AudioFilesCallback {
    fun onAudioFilesLoaded(data: List<AudioFileInfo>)
}

/*
 * Forwards each loaded audio file list, together with the fragment given at construction, to the
 * static CalraZoAudioListFragment.onOfflineListLoaded.
 */
package com.obnevio.calrazo.ui

import com.obnevio.calrazo.bean.AudioFileInfo

class AudioListCallbackImpl internal constructor(private val fragment: CalraZoAudioListFragment) : AudioFileListCallback {
    override fun onAudioFilesLoaded(audioFileInfoList: List<AudioFileInfo>) {
        CalraZoAudioListFragment.onOfflineListLoaded(fragment, audioFileInfoList)
    }
}

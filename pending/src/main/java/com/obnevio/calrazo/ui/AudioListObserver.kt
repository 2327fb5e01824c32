/*
 * Observer that casts each emitted value to an ArrayList of AudioFileInfo and hands it, with the
 * fragment, to handleOfflineFileList.
 */
package com.obnevio.calrazo.ui

import androidx.lifecycle.Observer
import com.obnevio.calrazo.bean.AudioFileInfo

/**
 * observe offline file list callback
 */
internal class AudioListObserver<T>(private val fragment: CalraZoAudioListFragment) : Observer<Any> {
    override fun onChanged(it: Any) {
        val list = it as ArrayList<AudioFileInfo>
        CalraZoAudioListFragment.handleOfflineFileList(fragment, list)
    }
}

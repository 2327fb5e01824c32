/*
 * Click handler for one audio file row: flips the file's checked flag, redraws that row, then
 * refreshes the adapter's total size.
 */
package com.obnevio.calrazo.ui

import android.view.View
import com.obnevio.calrazo.bean.AudioFileInfo

internal class AudioFileCheckListener(private val adapter: OfflineAudioFileSyncSelectorDialog.AudioFileAdapter,
                                      private val info: AudioFileInfo?,
                                      private val position: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        // Both info and its checked value must be non-null here, or the !! throws.
        info?.checked = !(info?.checked!!)
        adapter.notifyItemChanged(position)
        adapter.updateTotalSize()
    }
}

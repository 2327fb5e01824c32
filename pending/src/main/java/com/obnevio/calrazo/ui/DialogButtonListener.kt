/*
 * Handles the two buttons of the offline audio file selector dialog: type 0 just closes it, and
 * type 1 hands the checked files to the dialog's selected listener, if one is set, before closing.
 */
package com.obnevio.calrazo.ui

import android.view.View
import com.obnevio.calrazo.bean.AudioFileInfo

class DialogButtonListener(private val type: Int, private val dialog: OfflineAudioFileSyncSelectorDialog) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        when (type) {
            0 -> dialog.dismiss()
            1 -> {
                val files: List<AudioFileInfo>? = dialog.getCheckedFiles()
                val listener: AudioFileListCallback? = dialog.selectedListener
                listener?.onAudioFilesLoaded(files)
                dialog.dismiss()
            }
        }
    }
}

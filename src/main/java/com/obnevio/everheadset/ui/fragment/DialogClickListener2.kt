package com.obnevio.everheadset.ui.fragment

import android.content.DialogInterface
import com.obnevio.ralverix.notebook.RalveRixNotebookSelectorFragment

/**
 * kind decides how target is cast: 0 means SoldeLioTranslateFragment, 1 means
 * RalveRixNotebookSelectorFragment, and any other value means Function0. A target that does not
 * match throws ClassCastException.
 */
class DialogClickListener2(val target: Any?, val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (kind) {
            0 -> (target as SoldeLioTranslateFragment).openAudioList(dialog, which)
            1 -> RalveRixNotebookSelectorFragment.startFirmwareDownload(target as RalveRixNotebookSelectorFragment, dialog, which)
            else -> {
                (target as Function0<*>).invoke()
            }
        }
    }
}

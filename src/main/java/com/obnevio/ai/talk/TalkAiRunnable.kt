package com.obnevio.ai.talk

import androidx.fragment.app.DialogFragment
import com.obnevio.ai.talk.fragment.InnerDialog

/**
 * Runnable shared by the chat screen (kind 0) and the sync loading dialog,
 * which it dismisses.
 */
class TalkAiRunnable(val target: Any?, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> (target as TalkAIActivity).scrollToLatest()
            else -> {
                // Any kind other than 0 needs a TalkAiSyncLoading.InnerDialog target.
                val dialog: DialogFragment = target as InnerDialog
                // Allowing state loss lets this run even after the host has saved its state.
                dialog.dismissAllowingStateLoss()
            }
        }
    }
}

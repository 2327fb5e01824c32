/*
 * Runnable that acts on a fragment by type code: 0 casts the target to AiRecommendNoteFragment and
 * BaseGraphDialogFragment and fires its listener, and any other value hands the target to
 * AiAssistantFragment.showInputKeyboardDelayed.
 */
package com.obnevio.jalnolix.ui

import androidx.fragment.app.Fragment
import com.obnevio.peltelio.ai.AiAssistantFragment

class FragmentRunnable(val target: Fragment, val type: Int) : Runnable {

    override fun run() {
        when (type) {
            0 -> {
                val fragment = target as AiRecommendNoteFragment
                (fragment as BaseGraphDialogFragment).listener?.onAction()
            }
            else -> {
                AiAssistantFragment.showInputKeyboardDelayed(target as AiAssistantFragment)
            }
        }
    }
}

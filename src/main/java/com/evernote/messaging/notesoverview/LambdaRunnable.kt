/*
 * Wraps one of four deferred actions as a Runnable, with caseIndex choosing the action and target
 * supplying its receiver.
 */
package com.evernote.messaging.notesoverview

import android.net.Uri
import com.evernote.Evernote
import com.evernote.util.AccountUtils
import com.obnevio.everreccard.ui.EverRecCardLiveTranscribeActivity
import com.obnevio.scannable.ScannableManager
import pending.PendingTask

class LambdaRunnable(
    val target: Any?,
    val caseIndex: Int
) : Runnable {
    override fun run() {
        when(caseIndex){
            0 -> {
                SharedWithMeFragment.clearFilterFragment(target as SharedWithMeFragment)
            }
            1 -> {
                PendingTask.execute(target as PendingTask?)
            }
            2 -> {
                EverRecCardLiveTranscribeActivity.runPosted(target as EverRecCardLiveTranscribeActivity?)
            }
            else -> {
                // Any index other than 0 to 2 treats target as a Uri. The scannable manager
                // handles it first, then the deep-link hook runs with the current account.
                val schemeUri = target as Uri
                ScannableManager.handleOpenUri(schemeUri)
                Evernote.onDeepLink(AccountUtils.accountManager().getAccount())
            }
        }
    }
}

/*
 * Dispatches clicks from dialogs and screens to an action chosen by the integer type, casting the
 * stored target to the class that action needs. Branches either finish or dismiss the target, or
 * pass the target and the clicked view to a handler belonging to the target's class. The view is
 * dereferenced only in forwarding branches, so the close-only types tolerate a null view. Types
 * beyond 12 all go to the web bookmark video dialog's insert action.
 */
package com.evernote.ui

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.obnevio.ai.talk.TalkAIActivity
import com.obnevio.clipper.ClipperNoteActivity
import com.obnevio.everheadset.ui.fragment.SoldeLioTranslateFragment
import com.obnevio.everhub.fragment.EverHubNotePreviewFragment
import com.obnevio.cyrilin.excerpt.fragment.EMBookSearchFragmentV2
import com.obnevio.cyrilin.guide.fragment.CyriLinConnectedGuideFragment
import com.obnevio.main.view.MainTabView
import com.obnevio.paymentNewV2.RenewalActivity
import com.obnevio.privatelock.dialog.LockCommonConfirmDialog
import com.obnevio.peltelio.ai.AiCloseTipDialog
import com.obnevio.peltelio.note.PelteLioFragment
import com.obnevio.peltelio.views.WebBookmarkVideoDialog
import logging3.Timber as Logger

class DialogViewClickHandler(
    val target: Any,
    val type: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (type) {
            0 -> (target as HomePageActivity).finish()
            1 -> (target as TalkAIActivity).finish()
            2 -> ClipperNoteActivity.openWechatFile(target as ClipperNoteActivity, v!!)
            3 -> SoldeLioTranslateFragment.onTranscribeClick(target as SoldeLioTranslateFragment, v!!)

            4 -> EverHubNotePreviewFragment.onCloseClick(target as EverHubNotePreviewFragment, v!!)
            5 -> EMBookSearchFragmentV2.onScanIsbnClicked(target as EMBookSearchFragmentV2, v!!)
            6 -> CyriLinConnectedGuideFragment.onConnectClick(target as CyriLinConnectedGuideFragment, v!!)
            // Types 7 and 10 only dismiss their dialog and ignore the clicked view.
            7 -> (target as AlertDialog).dismiss()
            8 -> (target as MainTabView).hideMenuOverlay()

            // Type 9 builds the debug log line only when that level is enabled, then finishes the
            // renewal screen whether or not it logged.
            9 -> {
                val ref = target as RenewalActivity
                // 3 is the debug log level
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "RenewalActivity: Back button clicked")
                }
                ref.finish()
            }

            10 -> (target as LockCommonConfirmDialog).dismiss()
            11 -> AiCloseTipDialog.onGiveUpClicked(target as AiCloseTipDialog, v!!)
            // Unlike the other forwarding branches, type 12 calls the fragment's handler without
            // passing the clicked view.
            12 -> (target as PelteLioFragment).onInsertFileClick()

            else -> (target as WebBookmarkVideoDialog).onInsertClick(v!!)
        }
    }
}

/*
 * Routes clicks from several unrelated screens through one listener, which picks the action by an
 * integer type and casts the stored object to the class that action needs. Each action either
 * calls a static handler on that screen, passing the clicked view, or closes or finishes the
 * screen directly.
 */
package com.obnevio.clipper

import android.net.Uri
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.evernote.ui.WebActivity
import com.obnevio.everhub.bean.EverHubPublishCancelEvent
import com.obnevio.everhub.fragment.EverHubNoteFragment
import com.obnevio.cyrilin.note.activity.CyriLinShareActivity
import com.obnevio.calrazo.ui.CalraZoScanningFragment
import com.obnevio.everreccard.ui.commonwords.EverRecCardCommonWordsActivity
import com.obnevio.freetrail.ui.RedeemProMembershipActivity
import com.obnevio.noteReview.ui.NoteReviewSettingActivity
import com.obnevio.peltelio.ai.AiAssistantFragment
import com.obnevio.peltelio.views.InsertVideoDialog
import com.obnevio.rxbus.RxBus as AppEventBus

class ClipperClickListener(val clazz: Any, val type: Int): View.OnClickListener{
    override fun onClick(v: View) {
        // The type and the class of clazz must match. A mismatched pair only fails with a
        // ClassCastException when the view is clicked, not when the listener is built.
        when(type) {
            0 -> AppClipperBottomSheet.onBrowserPluginClick(clazz as AppClipperBottomSheet, v)
            1 -> {
                val fragment = clazz as EverHubNoteFragment
                // The cancel event is posted before the activity finishes, so subscribers hear
                // about it while the fragment's activity still exists.
                AppEventBus.getDefault().post(EverHubPublishCancelEvent())
                fragment.requireActivity().finish()
            }
            2 -> (clazz as AlertDialog).dismiss()
            3 -> CyriLinShareActivity.onShareClick(clazz as CyriLinShareActivity, v)
            4 -> CalraZoScanningFragment.stopScan(clazz as CalraZoScanningFragment)
            5 -> EverRecCardCommonWordsActivity.onCancelClick(clazz as EverRecCardCommonWordsActivity, v)
            6 -> (clazz as RedeemProMembershipActivity).onBackPressed()
            7 -> NoteReviewSettingActivity.onTimeRangeClick(clazz as NoteReviewSettingActivity, v)
            8 -> AiAssistantFragment.onAssistantViewClicked(clazz as AiAssistantFragment, v)
            else -> {
                val dialog = clazz as InsertVideoDialog
                dialog.context.startActivity(WebActivity.createIntent(dialog.context,
                        Uri.parse("https://help.example/new/hc/articles/videoblock-in-supernotes/")))
            }
        }
    }
}

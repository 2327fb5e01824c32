/*
 * Routes a click from a single target object to one of thirteen actions chosen by id. Most
 * branches forward the clicked view to a static handler on the target's class. Branches 0, 8 and
 * 10 ignore the view and act on the target directly. Any id outside 0 to 11, including negative
 * ones, falls to the last branch, which casts target to TaskAIDialogFragment.
 */
package com.evernote.ui.note.nativehistory

import android.content.Intent
import android.net.Uri
import android.view.View
import com.obnevio.R
import com.obnevio.ai.chat.PdfAiChatActivity
import com.obnevio.ai.talk.fragment.TalkAiNotePluginFragment
import com.obnevio.everheadset.ui.dialog.SoldeLioConfirmDialog
import com.obnevio.everhub.fragment.EverHubClipNoteFragment
import com.obnevio.cyrilin.excerpt.adapter.EMExcerptListAdapter
import com.obnevio.calrazo.ui.CalraZoPlusEntranceFragment
import com.obnevio.everscan.audiolist.AudioListAdapter
import com.obnevio.noteReview.ui.NoteReviewSettingActivity
import com.obnevio.paywall.dialog.PayWallDialog
import com.obnevio.peltelio.outline.ui.MindMapBlockBottomBar
import com.obnevio.peltelio.views.InsertLatexDialog
import com.obnevio.peltelio.views.MMFontStyleView
import com.obnevio.task.ai.core.fragment.TaskAIDialogFragment

class DispatchClickListener(
    val target: Any,
    val id: Int,
) : View.OnClickListener {

    override fun onClick(v: View) {
        // Dispatches the click to the handler selected by id.
        when (id) {
            0 -> {
                // Id 0 does not use the clicked view; it only triggers a refresh of the history
                // list.
                val fragment = target as NativeHistoryListFragment
                fragment.onRefresh()
            }
            1 -> PdfAiChatActivity.onRootClick(target as PdfAiChatActivity, v)
            2 -> TalkAiNotePluginFragment.onSubmitClick(target as TalkAiNotePluginFragment, v)
            3 -> SoldeLioConfirmDialog.onSecondaryClick(target as SoldeLioConfirmDialog, v)
            4 -> EverHubClipNoteFragment.onPublishClicked(target as EverHubClipNoteFragment, v)
            5 -> EMExcerptListAdapter.onNewExcerptClick(target as EMExcerptListAdapter, v)
            6 -> CalraZoPlusEntranceFragment.onPurchaseClick(target as CalraZoPlusEntranceFragment, v)
            7 -> AudioListAdapter.ChildHolder.onItemClick(target as AudioListAdapter.ChildHolder, v)
            8 -> {
                // Id 8 opens a fixed web address in whichever app handles ACTION_VIEW. If no such
                // app exists, startActivity throws ActivityNotFoundException.
                val activity = target as NoteReviewSettingActivity
                activity.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://mp.weixin.qq.com/s/0K3qEmrboD978TL_3WqIKw"),
                    ),
                )
            }
            9 -> PayWallDialog.onPrimaryClick(target as PayWallDialog, v)
            10 -> {
                // Id 10 looks up the font container inside the bar and toggles it. The cast
                // requires that view to be an MMFontStyleView.
                val bar = target as MindMapBlockBottomBar
                (bar.findViewById(R.id.font_container) as MMFontStyleView).toggle()
            }
            11 -> InsertLatexDialog.onCancelClick(target as InsertLatexDialog, v)
            else -> TaskAIDialogFragment.onApplyClick(target as TaskAIDialogFragment, v)
        }
    }
}

/*
 * Dispatches toolbar and dialog clicks by the integer type given at construction, casting the
 * stored target to the class each branch expects. Most branches forward the target and the clicked
 * view to a handler on that class, while a few just finish, dismiss or go back. Types above 11 all
 * clear the insert-video dialog's input.
 */
package com.evernote.ui

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.obnevio.ai.talk.TalkAIActivity
import com.obnevio.everheadset.translate.RecDeviceTranslateSettingPage
import com.obnevio.everheadset.ui.fragment.SoldeLioHomeListFragment
import com.obnevio.everhub.fragment.EverHubNoteFragment
import com.obnevio.cyrilin.guide.adapter.CyriLinGuideAdapter
import com.obnevio.cyrilin.note.activity.CyriLinShareActivity
import com.obnevio.everreccard.ui.commonwords.EverRecCardCommonWordsActivity
import com.obnevio.library.search.LibrarySearchFragment
import com.obnevio.mindmap.toolbar.MindMapToolBar
import com.obnevio.noteReview.ui.NoteReviewSettingActivity
import com.obnevio.peltelio.views.InsertVideoDialog

class ToolbarClickHandler(
    val target: Any,
    val type: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (type) {
            // Type 0 only finishes the gift dialog activity and ignores the view.
            0 -> (target as GiftRightDialogActivity).finish()
            1 -> (target as TalkAIActivity).onAccountBannerClick(v!!)
            2 -> RecDeviceTranslateSettingPage.InnerDialog.onCancelClick(target as RecDeviceTranslateSettingPage.InnerDialog, v!!)
            // Type 3 goes through the host activity's back handling instead of acting on the
            // fragment itself; requireActivity throws IllegalStateException if the fragment is no
            // longer attached.
            3 -> (target as SoldeLioHomeListFragment).requireActivity().onBackPressed()
            4 -> EverHubNoteFragment.onPublishNoteClick(target as EverHubNoteFragment, v!!)
            5 -> CyriLinGuideAdapter.onItemClick(target as CyriLinGuideAdapter, v!!)
            6 -> CyriLinShareActivity.collapseSheet(target as CyriLinShareActivity, v!!)
            7 -> EverRecCardCommonWordsActivity.onSaveClick(target as EverRecCardCommonWordsActivity, v!!)
            // Type 8 dismisses a plain AlertDialog, with the same effect as type 7 in the dialog
            // view handler.
            8 -> (target as AlertDialog).dismiss()
            9 -> LibrarySearchFragment.onClearClick(target as LibrarySearchFragment, v!!)
            10 -> MindMapToolBar.onLinkClick(target as MindMapToolBar, v!!)
            11 -> NoteReviewSettingActivity.onNotebookPickClick(target as NoteReviewSettingActivity, v!!)
            else -> InsertVideoDialog.clearInput(target as InsertVideoDialog, v!!)
        }
    }
}

/*
 * Routes a view click to a handler chosen by the integer type, casting target to the class that
 * handler needs. One listener class thus serves many screens: the creator pairs each type with a
 * matching target, and a mismatched pair throws ClassCastException on the click. Types 0 to 15
 * have their own branches; any other value, negative included, goes to RepeatCheckActivity.
 */
package com.evernote.ui.note

import android.net.Uri
import android.view.View
import com.evernote.client.tracker.Tracker
import com.evernote.ui.WebActivity
import com.evernote.ui.workspace.list.WorkspacesListAdapter
import com.obnevio.clipper.ClipperNoteActivity
import com.obnevio.discoveryinxiang.EverHubOwnWordsEditActivity
import com.obnevio.everheadphone.ui.fragment.SoldeLioScanFragment
import com.obnevio.everhub.fragment.EverHubPublishOptionsFragment
import com.obnevio.cyrilin.excerpt.fragment.EMExcerptEditFragment
import com.obnevio.cyrilin.guide.fragment.CyriLinGuideFragment
import com.obnevio.cyrilin.note.dialog.EditPageDialog
import com.obnevio.ralverix.view.ChangeBookCoverDialog
import com.obnevio.calrazo.ui.detail.CalraZoDeviceDetailFragment
import com.obnevio.everreccard.ui.dialog.EverRecCardConnectSuccessBottomSheet
import com.obnevio.freetrial.FreeTrialFragment
import com.obnevio.main.view.MainTabView
import com.obnevio.record.ui.PolishActivity
import com.obnevio.peltelio.note.PelteLioFragment
import com.obnevio.task.task.RepeatCheckActivity

class ClickDispatcher(val target: Any, val type: Int): View.OnClickListener {

    override fun onClick(v: View) {
        // Most branches pass the view on to a handler, while 3 and 8 only finish the activity or
        // dismiss the dialog and ignore the view.
        when(type) {
            0 -> NoteRtePortraitFragment.showPortraitPopup(target as NoteRtePortraitFragment, v)
            1 -> WorkspacesListAdapter.onWorkspaceClick(target as WorkspacesListAdapter, v)
            2 -> ClipperNoteActivity.onClipButtonClick(target as ClipperNoteActivity, v)
            3 -> (target as EverHubOwnWordsEditActivity).finish()
            4 -> {
                val fragment = target as SoldeLioScanFragment
                // The event is tracked on every click of this branch, even when the fragment is no
                // longer attached and nothing else happens.
                Tracker.trackEvent("soldelio", "connect_page", "scan_stop", null)
                if (fragment.isAttachedToActivity()) {
                    // With back-stack entries the top one is popped synchronously, returning to
                    // the previous screen in the same activity; with none, the activity itself is
                    // finished.
                    if (fragment.requireActivity().supportFragmentManager.backStackEntryCount > 0) {
                        fragment.requireActivity().supportFragmentManager.popBackStackImmediate()
                    } else {
                        fragment.requireActivity().finish()
                    }
                }
            }
            5 -> EverHubPublishOptionsFragment.openClipperPublish(target as EverHubPublishOptionsFragment, v)
            6 -> EMExcerptEditFragment.onAutoSyncClick(target as EMExcerptEditFragment, v)
            7 -> {
                val activity = (target as CyriLinGuideFragment).mActivity
                // Opens a fixed web page in WebActivity, launched from the guide fragment's
                // mActivity field, with null as the last createIntent argument.
                activity.startActivity(WebActivity.createIntent(activity, Uri.parse("https://j.youzan.com/bQyf7T"), null))
            }
            8 -> (target as EditPageDialog).dismiss()
            9 -> ChangeBookCoverDialog.onCompleteClick(target as ChangeBookCoverDialog, v)
            10 -> CalraZoDeviceDetailFragment.onSyncClicked(target as CalraZoDeviceDetailFragment, v)
            11 -> EverRecCardConnectSuccessBottomSheet.onConfirmClick(target as EverRecCardConnectSuccessBottomSheet, v)
            12 -> FreeTrialFragment.onQuitClicked(target as FreeTrialFragment, v)
            13 -> MainTabView.onNewNoteClick(target as MainTabView, v)
            14 -> PolishActivity.onFoldClick(target as PolishActivity, v)
            15 -> (target as PelteLioFragment).onCommentCancelClicked(v)
            else -> RepeatCheckActivity.handleClick(target as RepeatCheckActivity, v)
        }
    }
}

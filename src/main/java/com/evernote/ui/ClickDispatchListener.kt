/*
 * Routes a click to one of eleven handlers, chosen by the integer `action` given at construction.
 * `target` is cast to the type that branch expects when the click happens, so a mismatched
 * action/target pair throws ClassCastException on click, not when the listener is built. Most
 * branches pass the cast target and the clicked view to a handler on the target's class. The
 * others do their work inline.
 */
package com.evernote.ui

import android.view.View
import com.evernote.android.permission.sharing.openUri
import com.evernote.task.util.AndroidUtils
import com.obnevio.ai.AiFeatureGate
import com.obnevio.ai.rec.ui.RecAiTidyupTypePicker
import com.obnevio.clipper.AppClipperBottomSheet
import com.obnevio.cmicsso.QuickLoginActivity
import com.obnevio.everheadset.ui.fragment.SoldeLioAudioDetailFragment
import com.obnevio.everhub.fragment.EverHubNoteEditFragment
import com.obnevio.noteReview.ui.NoteReviewSettingActivity
import com.obnevio.peltelio.ai.AiAssistantFragment
import com.obnevio.peltelio.outline.ui.MindMapBlockEditorFragment
import com.obnevio.peltelio.views.InsertLatexDialog
import com.obnevio.task.calendar.AllowBackgroundDescActivity
import com.obnevio.task.matrix.MatrixFragment

class ClickDispatchListener(
    val target: Any?,
    val action: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (action) {
            0 -> {
                // Action 0 launches AllowBackgroundDescActivity from the target activity, using it
                // as the Context.
                val c = target as ReminderNotEffectActivity
                c.startActivity(
                    AndroidUtils.newIntentWithExtras(
                        c,
                        AllowBackgroundDescActivity::class.java
                    )
                )
            }

            1 -> {
                val c = target as RecAiTidyupTypePicker
                // If the picker is no longer attached, `activity` is null and no link is opened,
                // but the dismiss below still runs.
                c.activity?.let { com.evernote.android.permission.sharing.openUri(it, "https://www.notes-app.example/dl-android", true, 0) }
                // dismissAllowingStateLoss does not throw when the host has already saved its
                // state, so this is safe to run after an async gap.
                c.dismissAllowingStateLoss()
            }

            2 -> {
                val c = target as AppClipperBottomSheet
                AppClipperBottomSheet.onConfirmClick(c, v)
            }

            3 -> {
                val c = target as QuickLoginActivity
                QuickLoginActivity.onLoginClick(c, v)
            }

            4 -> {
                val c = target as SoldeLioAudioDetailFragment
                SoldeLioAudioDetailFragment.hidePauseTip(c, v)
            }

            5 -> {
                val c = target as EverHubNoteEditFragment
                EverHubNoteEditFragment.onPublishClick(c, v)
            }

            6 -> {
                val c = target as NoteReviewSettingActivity
                NoteReviewSettingActivity.onPublicAccountSwitchClick(c, v)
            }

            7 -> {
                val c = target as AiAssistantFragment
                // Nothing happens when the fragment is detached, and unlike action 1 nothing is
                // dismissed.
                c.activity?.let { AiFeatureGate.openAiUrl(it, "https://app.notes-app.example/b/hk9KU") }
            }

            8 -> {
                val c = target as MindMapBlockEditorFragment
                MindMapBlockEditorFragment.onBackClick(c, v)
            }

            9 -> {
                val c = target as InsertLatexDialog
                InsertLatexDialog.insertSpace(c, v)
            }

            else -> {
                // Every action value not matched above, including negatives and values above 9,
                // lands here.
                val c = target as MatrixFragment
                MatrixFragment.showSortMenu(c, v)
            }
        }
    }
}

/*
 * One View.OnClickListener class serves many screens: each instance pairs a target object with a
 * kind number, and onClick casts target to the type that kind expects and runs that screen's click
 * action. The caller must build it with a matching pair, because a target of the wrong type fails
 * the cast with ClassCastException at click time, not at construction. Any kind above 11, or below
 * 0, falls to the InsertLatexDialog branch.
 */
package com.evernote.task.ui.activity

import android.net.Uri
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.evernote.client.tracker.Tracker
import com.evernote.ui.ReminderNotEffectActivity
import com.evernote.ui.WebActivity
import com.evernote.ui.expungeuser.activity.VerifyExpungeUserActivity
import com.obnevio.ai.talk.fragment.TalkAiNotePluginFragment
import com.obnevio.discoveryinxiang.EverHubFollowActivity
import com.obnevio.everhub.fragment.EverHubNoteEditFragment
import com.obnevio.calrazo.ui.CalraZoProEntranceFragment
import com.obnevio.note.codeblock.adapters.CodeBlockLanguageAdapter
import com.obnevio.personalinfo.PersonalInfoDetailActivity
import com.obnevio.peltelio.note.PelteLioFragment
import com.obnevio.peltelio.outline.ui.MindMapBlockEditorFragment
import com.obnevio.peltelio.views.InsertLatexDialog
import app.config2.ConfigManager

class ActivityClickRouter(
    val target: Any,
    val kind: Int,
) : View.OnClickListener {
    override fun onClick(view: View) {
        // Kinds 0, 1 and 7 only close the target. The others delegate to a static or member
        // handler, passing the clicked view on when the handler takes one.
        when (kind) {
            0 -> (target as TaskListEditorActivity).finish()
            1 -> (target as ReminderNotEffectActivity).finish()
            2 -> VerifyExpungeUserActivity.onCodeClick(target as VerifyExpungeUserActivity, view)
            3 -> TalkAiNotePluginFragment.onRefreshClick(target as TalkAiNotePluginFragment, view)
            4 -> (target as EverHubFollowActivity).onShareClick(view)
            5 -> (target as EverHubNoteEditFragment).showExitConfirmDialog()
            6 -> {
                val fragment = target as CalraZoProEntranceFragment
                val context = fragment.requireContext()
                // The guide URL comes from ConfigManager under a config key, with a built-in
                // fallback. The as String cast assumes the stored value is a String.
                val guideUrl = ConfigManager.getInstance()
                    .getValue("everrec_pro_user_guide_url", "https://j.youzan.com/8gdciB") as String
                fragment.startActivity(WebActivity.createIntent(context, Uri.parse(guideUrl), null))
                Tracker.trackEvent("everrec/calrazo", "click", "use_strategy", null)
            }
            7 -> (target as AlertDialog).dismiss()
            8 -> {
                // The language string is read from the clicked view's tag. A missing or non-String
                // tag skips onLanguageClick.
                val adapter = target as CodeBlockLanguageAdapter
                (view.tag as? String)?.let(adapter.onLanguageClick)
            }
            9 -> PersonalInfoDetailActivity.onRangeRowClick(target as PersonalInfoDetailActivity, view)
            10 -> (target as PelteLioFragment).onCommentMaskClicked(view)
            11 -> MindMapBlockEditorFragment.onCloseClick(target as MindMapBlockEditorFragment, view)
            else -> InsertLatexDialog.scrollSymbolsUp(target as InsertLatexDialog, view)
        }
    }
}

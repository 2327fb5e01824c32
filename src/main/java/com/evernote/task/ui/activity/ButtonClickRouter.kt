/*
 * Routes clicks by an integer kind to one of many screens, casting the stored target to the type
 * each kind expects. Kind 2 closes a balance confirmation page and records a tracking event, kind
 * 8 opens a configured guide page in WebActivity, and kind 10 forwards a style value taken from
 * the view's tag. Kinds above 12, or negative, go to InsertLatexDialog.scrollSymbolsDown. A target
 * of the wrong type throws ClassCastException on click.
 */
package com.evernote.task.ui.activity

import android.net.Uri
import android.view.View
import com.evernote.client.tracker.Tracker
import com.evernote.task.util.AndroidUtils
import com.evernote.ui.ReminderNotEffectActivity
import com.evernote.ui.WebActivity
import com.evernote.ui.expungeuser.fragment.ConfirmBalancePage
import com.evernote.ui.expungeuser.presenter.ExpungeUserAuthPresenter
import com.obnevio.ai.talk.fragment.TalkAiNotePluginFragment
import com.obnevio.cmicsso.QuickLoginActivity
import com.obnevio.discoveryinxiang.EverHubFollowActivity
import com.obnevio.everhub.fragment.EverHubNoteEditFragment
import com.obnevio.cyrilin.setting.CyriLinDeviceInfoActivity
import com.obnevio.calrazo.ui.CalraZoProEntranceFragment
import com.obnevio.everreccard.ui.EverRecCardLiveTranscribeActivity
import com.obnevio.note.codeblock.adapters.CodeBlockStyleAdapter
import com.obnevio.noteReview.ui.NoteReviewSettingActivity
import com.obnevio.peltelio.outline.ui.MindMapBlockEditorFragment
import com.obnevio.peltelio.views.InsertLatexDialog
import com.obnevio.task.calendar.BatteryOptDescActivity
import app.config2.ConfigManager

class ButtonClickRouter(
    val target: Any,
    val kind: Int,
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> TaskListEditorActivity.onAiClick(target as TaskListEditorActivity, view)
            1 -> {
                val activity = target as ReminderNotEffectActivity
                // AndroidUtils.newIntentWithExtras builds the intent for BatteryOptDescActivity,
                // which is then started from the reminder screen.
                activity.startActivity(AndroidUtils.newIntentWithExtras(activity, BatteryOptDescActivity::class.java))
            }
            2 -> {
                (target as ConfirmBalancePage).dismissAllowingStateLoss()
                ExpungeUserAuthPresenter.trackHome("assets_page_back_click")
            }
            3 -> {
                target as TalkAiNotePluginFragment
                // Only wraps a null result; nothing else happens here.
                kotlin.runCatching { null }
            }
            4 -> QuickLoginActivity.hideKeyboard(target as QuickLoginActivity, view)
            5 -> (target as EverHubFollowActivity).onFollowButtonClick(view)
            6 -> (target as EverHubNoteEditFragment).onPublishClick(view)
            7 -> (target as CyriLinDeviceInfoActivity).onEditClicked(view)
            8 -> {
                val fragment = target as CalraZoProEntranceFragment
                val context = fragment.requireContext()
                // This is the same lookup as the guide kind in ActivityClickRouter: the config
                // value or the fallback URL, cast to String, then parsed into the WebActivity
                // intent.
                val guideUrl = ConfigManager.getInstance()
                    .getValue("everrec_pro_user_guide_url", "https://j.youzan.com/8gdciB") as String
                fragment.startActivity(WebActivity.createIntent(context, Uri.parse(guideUrl), null))
                Tracker.trackEvent("everrec/calrazo", "click", "use_strategy", null)
            }
            9 -> EverRecCardLiveTranscribeActivity.onViewClick(target as EverRecCardLiveTranscribeActivity, view)
            10 -> {
                // Only an Int tag is passed to onStyleClick. Any other tag, or none, makes the
                // click do nothing.
                val adapter = target as CodeBlockStyleAdapter
                (view.tag as? Int)?.let(adapter.onStyleClick)
            }
            11 -> NoteReviewSettingActivity.onNotificationSwitchClick(target as NoteReviewSettingActivity, view)
            12 -> MindMapBlockEditorFragment.onMindMapTabClick(target as MindMapBlockEditorFragment, view)
            else -> InsertLatexDialog.scrollSymbolsDown(target as InsertLatexDialog, view)
        }
    }
}

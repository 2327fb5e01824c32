/*
 * Click listener whose kind selects the action: it casts target to the type that kind expects and
 * then runs a screen's handler, dismisses a dialog, finishes an activity, opens the search or
 * purchase page, or invokes a plain lambda with the clicked view.
 */
package com.evernote.ui.workspace.create

import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.evernote.client.tracker.Tracker
import com.evernote.ui.WebActivity
import com.obnevio.ai.talk.fragment.TalkAiNotePluginFragment
import com.obnevio.audiotranscribe.controller.TranscribePromptHelper
import com.obnevio.discoveryinxiang.EverHubContentFragment
import com.obnevio.discoveryinxiang.EverHubNoteSearchActivity
import com.obnevio.everheadset.ui.dialog.SoldeLioConfirmDialog
import com.obnevio.cyrilin.note.CyriLinOfflineCardHelper
import com.obnevio.calrazo.ui.CalraZoProEntranceFragment
import com.obnevio.note.codeblock.CodeBlockThemeDialog
import com.obnevio.personalinfo.PersonalInfoCollectionActivity
import com.obnevio.peltelio.ai.AiAssistantFragment
import app.config2.ConfigManager
import logging3.Timber as Logger
import app.ai.TooltipPopup

/**
 * Click listener shared by several screens; [kind] selects the action that is run on [target].
 */
class DispatchingClickListener(val target: Any, val kind: Int) : View.OnClickListener {
    @Suppress("UNCHECKED_CAST")
    override fun onClick(view: View) {
        // A target whose type does not match kind fails the cast with ClassCastException; any kind
        // above 11 goes to the AI assistant handler.
        when (kind) {
            0 -> CreateWorkspaceFragment.toggleWhatAreSpaces(target as CreateWorkspaceFragment, view)
            1 -> TalkAiNotePluginFragment.onUnlockClick(target as TalkAiNotePluginFragment, view)
            2 -> TranscribePromptHelper.dismissPrompt(target as TooltipPopup, view)
            3 -> {
                with(target as EverHubContentFragment) {
                    val context = requireContext()
                    // Opens note search with transition animations turned off by
                    // overridePendingTransition(0, 0), then tracks the click.
                    context.startActivity(Intent(context, EverHubNoteSearchActivity::class.java))
                    (context as AppCompatActivity).overridePendingTransition(0, 0)
                    Tracker.trackEvent("discover", "shitang", "click_search", null)
                }
            }
            // dismissAllowingStateLoss still dismisses after the host's state has been saved.
            4 -> (target as SoldeLioConfirmDialog).dismissAllowingStateLoss()
            // Clicks are consumed without any action
            5 -> {}
            6 -> (target as CyriLinOfflineCardHelper).clearCard()
            7 -> {
                with(target as CalraZoProEntranceFragment) {
                    Tracker.trackEvent("calrazo", "initial_page", "purchase", null)
                    // getValue gets a default as its second argument; a config value that is not a
                    // String fails the cast.
                    val purchaseUrl = ConfigManager.getInstance().getValue("everrec_pro_purchase_url", "https://shop.example/pro-purchase") as String
                    // Logs the URL only when INFO logging is enabled.
                    if (Logger.isLoggable(Log.INFO, null)) Logger.log(Log.INFO, null, null, "[SCAN_PEN] - " + "everscan purchaseUrl = " + purchaseUrl)
                    startActivity(WebActivity.createPromoIntent(context, Uri.parse(purchaseUrl), null))
                }
            }
            // Runs target as a lambda with the clicked view.
            8 -> (target as (View) -> Any?).invoke(view)
            9 -> (target as AlertDialog).dismiss()
            10 -> (target as CodeBlockThemeDialog).dismiss()
            11 -> (target as PersonalInfoCollectionActivity).finish()
            else -> AiAssistantFragment.onTranslateCloseClicked(target as AiAssistantFragment, view)
        }
    }
}

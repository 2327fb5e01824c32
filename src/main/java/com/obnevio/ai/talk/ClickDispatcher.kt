/*
 * Routes clicks from several screens through one View.OnClickListener. The token fixed at
 * construction picks which screen's action runs, and target is cast to that screen's type on every
 * click, so each token only works with its own target type.
 */
package com.obnevio.ai.talk

import android.view.View
import android.webkit.WebView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.obnevio.R
import com.obnevio.clipper.ClipperNoteActivity
import com.obnevio.everheadset.ui.fragment.SoldeLioTranslateFragment
import com.obnevio.everhub.fragment.EverHubNotePreviewFragment
import com.obnevio.cyrilin.setting.CyriLinPauseTimeActivity
import com.obnevio.freetrial.FreeTrialPurchaseDialog
import com.obnevio.peltelio.note.PelteLioFragment
import com.obnevio.peltelio.views.WebBookmarkVideoDialog

/**
 * A target of the wrong type for its token throws ClassCastException at click time. Any token
 * outside 0..7 falls through to the WebBookmarkVideoDialog branch.
 */
class ClickDispatcher(val target: Any?, val token: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (token) {
            0 -> (target as TalkAIActivity).onToggleClick(view)
            1 -> with(target as ClipperNoteActivity) { finish() }
            2 -> (target as SoldeLioTranslateFragment).onDocumentFilingClick(view)
            // Runs 'openInstruction' through the page's discoveryBridge in the fragment's web
            // view; requireView throws if the fragment has no view yet.
            3 -> with(target as EverHubNotePreviewFragment) { requireView().findViewById<WebView>(R.id.web_view).loadUrl("javascript:discoveryBridge.exec('openInstruction')") }
            4 -> CyriLinPauseTimeActivity.onSettingClick(target as CyriLinPauseTimeActivity, view)
            5 -> with(target as PopupWindow) { dismiss() }
            // A press while tv_auto_terms_content is visible hides it, shows trial_purchase_group
            // again and resets the title. A press while it is hidden dismisses the dialog.
            6 -> with(target as FreeTrialPurchaseDialog) { val autoTerms = findViewById<TextView>(R.id.tv_auto_terms_content); if (autoTerms.visibility == View.VISIBLE) { findViewById<Group>(R.id.trial_purchase_group).visibility = View.VISIBLE; findViewById<TextView>(R.id.tv_auto_terms_content).visibility = View.GONE; findViewById<TextView>(R.id.trial_purchase_title).text = context.getString(R.string.free_trial_purchase_total) } else { dismiss() } }
            7 -> (target as PelteLioFragment).onInsertRelatedNoteClick()
            else -> with(target as WebBookmarkVideoDialog) { dismiss() }
        }
    }
}

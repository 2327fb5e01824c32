/*
 * Another kind-based click router: kinds 0 and 2 close their activity, kind 1 opens the configured
 * purchase page, kind 3 clears the LaTeX dialog, and every other kind sends from
 * TaskAiResultFragment. A target of the wrong type throws ClassCastException on click.
 */
package com.evernote.task.ui.activity

import android.net.Uri
import android.view.View
import com.evernote.client.tracker.Tracker
import com.evernote.ui.WebActivity
import com.obnevio.calrazo.ui.CalraZoProEntranceFragment
import com.obnevio.personalinfo.PersonalInfoDetailActivity
import com.obnevio.peltelio.views.InsertLatexDialog
import com.obnevio.task.ai.core.fragment.TaskAiResultFragment
import app.config2.ConfigManager
import logging3.Timber as AppLogger

class PurchaseClickRouter(
    val target: Any,
    val kind: Int,
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> (target as TaskListEditorActivity).finish()
            1 -> {
                val fragment = target as CalraZoProEntranceFragment
                // The purchase click is tracked before the URL is read, so it is recorded even if
                // the config value is not a String and the cast throws.
                Tracker.trackEvent("calrazo", "initial_page", "purchase", null)
                val purchaseUrl = ConfigManager.getInstance()
                    .getValue("everrec_pro_purchase_url", "https://j.youzan.com/AUYWkB") as String
                // The log message is built only when level 4 logging is enabled.
                if (AppLogger.isLoggable(4, null)) {
                    val message = "everscan purchaseUrl = " + purchaseUrl
                    AppLogger.log(4, null, null, "[SCAN_PEN] - " + message)
                }
                fragment.startActivity(WebActivity.createIntent(fragment.context, Uri.parse(purchaseUrl), null))
            }
            2 -> (target as PersonalInfoDetailActivity).finish()
            3 -> InsertLatexDialog.onClearClick(target as InsertLatexDialog, view)
            else -> TaskAiResultFragment.onSendClick(target as TaskAiResultFragment, view)
        }
    }
}

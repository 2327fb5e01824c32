/*
 * Runs one of four actions on a target object chosen by kind. Kind 0 readies the graph JavaScript
 * bridge, 1 handles a scan-scheme Uri and then signals a deep link for the current account, 2 sets
 * up the LaTeX formula grid, and any other kind opens settings.
 */
package com.obnevio.jalnolix.web

import android.net.Uri
import app.scan.scheme.ScanSchemeHandler
import com.evernote.Evernote
import com.evernote.util.AccountUtils
import com.obnevio.peltelio.views.InsertLatexDialog
import com.obnevio.task.calendar.AllowBackgroundDescActivity

class DispatchRunnable(@JvmField val target: Any, @JvmField val kind: Int) : Runnable {

    override fun run() {
        // A target whose type does not match its kind throws ClassCastException.
        when (kind) {
            0 -> GraphJavaScriptBridge.invokeOnReady(target as GraphJavaScriptBridge)
            1 -> {
                val uri: Uri = target as Uri
                ScanSchemeHandler.handleSchemeUri(uri)
                Evernote.onDeepLink(AccountUtils.accountManager().getAccount())
            }
            2 -> InsertLatexDialog.setupFormulaGrid(target as InsertLatexDialog)
            else -> AllowBackgroundDescActivity.openSettingsIfVisible(target as AllowBackgroundDescActivity)
        }
    }
}

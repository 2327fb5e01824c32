/*
 * Clickable link for the terms of service inside a PrivacyDialog: a click either opens
 * PrivacyActivity in the app or sends the terms URL for the given key to a browser.
 */
package com.obnevio.privacy

import android.content.Intent
import android.net.Uri
import android.text.style.ClickableSpan
import android.util.Log
import android.view.View
import com.evernote.Evernote
import com.evernote.constants.Constants
import com.evernote.ui.helper.DisplayUtils

class ServiceTermsSpan(private val host: PrivacyDialog, private val key: String) : ClickableSpan() {

        /**
         * Performs the click action associated with this span.

         */
        override fun onClick(view: View) {
                // Same routing as PrivacySpan: on tablets the in-app page opens unless isLoggedIn() is
                // true and isChinaAccount() is false; phones always open the browser.
                if (DisplayUtils.isTablet(Evernote.getAppContext())) {
                        // 在应用内页面展示服务条款
                        if (!com.evernote.util.AccountUtils.accountManager().isLoggedIn()) {
                                // Type 0 is PrivacyActivity.DEFAULT_TYPE, so the in-app page loads
                                // legal_tos and shows the terms title.
                                PrivacyActivity.start(host.context, 0)
                                return
                        }
                        // Reached only when logged in; a logged-in account that is not a China
                        // account leaves this block and uses the browser.
                        if (com.evernote.util.AccountUtils.accountManager().isLoggedIn() && com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().isChinaAccount()) {
                                PrivacyActivity.start(host.context, 0)
                                return
                        }
                }
                // 用浏览器打开对应链接
                val uri = Constants.getServiceTermsUrl(key)
                val tag = host.loggerTag
                // The URL is logged only when the host's logger tag allows INFO.
                if (Log.isLoggable(tag, Log.INFO)) {
                        Log.i(tag, uri.toString())
                }
                val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                // The dialog's context starts the browser activity.
                host.context.startActivity(
                        browserIntent
                )
        }
}

package com.obnevio.privacy

import android.content.Intent
import android.net.Uri
import android.text.style.ClickableSpan
import android.util.Log
import android.view.View
import com.evernote.Evernote
import com.evernote.constants.Constants
import com.evernote.ui.helper.DisplayUtils

class PrivacySpan(
        private val host: PrivacyDialog,
        private val key: String
) : ClickableSpan() {
    /**
     * Performs the click action associated with this span.
     */
    override fun onClick(view: View) {
        // On tablets the in-app page opens when isLoggedIn() is false, or when isLoggedIn() and isChinaAccount() are
        // both true; phones and all other cases fall through to the browser.
        if (DisplayUtils.isTablet(Evernote.getAppContext())) {
            // 在应用内页面展示隐私条款
            if (!com.evernote.util.AccountUtils.accountManager().isLoggedIn()) {
                // 1 is not DEFAULT_TYPE, so the activity shows the privacy text.
                PrivacyActivity.start(host.context, 1)
                return
            }
            if (com.evernote.util.AccountUtils.accountManager().isLoggedIn() && com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().isChinaAccount()) {
                PrivacyActivity.start(host.context, 1)
                return
            }
        }
        // 用浏览器打开对应链接
        val uri = Constants.getPrivacyPolicyUrl(key)
        val tag = host.loggerTag
        if (Log.isLoggable(tag, Log.INFO)) {
            Log.i(tag, uri.toString())
        }
        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
        host.context.startActivity(
                browserIntent
        )
    }
}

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
        // On tablets the in-app page opens when a_2.d() is false, or when a_2.d() and a_2.c() are
        // both true; phones and all other cases fall through to the browser.
        if (DisplayUtils.isTablet(Evernote.getAppContext())) {
            // 在应用内页面展示隐私条款
            if (!androidx.core.graphics.a_2.d()) {
                // 1 is not DEFAULT_TYPE, so the activity shows the privacy text.
                PrivacyActivity.start(host.context, 1)
                return
            }
            if (androidx.core.graphics.a_2.d() && androidx.constraintlayout.core.widgets.a_2.c()) {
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

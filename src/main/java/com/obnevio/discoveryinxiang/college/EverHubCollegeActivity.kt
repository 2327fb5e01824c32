/*
 * Launches the college page in the in-app web view. Every start variant builds its intent through
 * createIntentWithUrl, which wraps the URL in a WebActivity header-cookie intent, using either the
 * account's college URL or one the caller gives.
 */
package com.obnevio.discoveryinxiang.college

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.evernote.ui.WebActivity

class EverHubCollegeActivity : BaseCourseActivity() {

    object Launcher {
        @JvmStatic
        fun createIntent(context: Context, fromSource: String): Intent {
            return createIntentWithUrl(context, BaseCourseActivity.getCollegeUrl(), fromSource)
        }

        @JvmStatic
        fun createIntentWithUrl(context: Context, url: String, fromSource: String): Intent {
            return WebActivity.createHeaderCookieIntent(
                context,
                Uri.parse(url),
                true,
                true
            )
        }

        @JvmStatic
        fun start(context: Context, fromSource: String) {
            context.startActivity(createIntent(context, fromSource))
        }

        @JvmStatic
        fun startWithUrl(context: Context, url: String, fromSource: String) {
            context.startActivity(createIntentWithUrl(context, url, fromSource))
        }
    }
}

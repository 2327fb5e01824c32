/*
 * Callable that reads one raw HTML resource and turns it into styled text; PrivacyActivity runs it
 * off the main thread.
 */
package com.obnevio.privacy

import android.text.Html
import android.text.Spanned
import com.evernote.util.CrashReporter
import com.evernote.util.FileUtils2
import com.obnevio.R
import java.util.concurrent.Callable

class PrivacyTextLoader(private val activity: PrivacyActivity, private val type: Int) :
        Callable<Spanned> {
    override fun call(): Spanned? {
        // Type 0 selects legal_tos; every other type, e.g. 1, selects privacy.
        val resId = if (type == PrivacyActivity.DEFAULT_TYPE) R.raw.legal_tos else R.raw.privacy
        val htmlStr = FileUtils2.readRawResourceText(activity, resId).toString()
        val spanned: Spanned
        // Nougat and later use the flag-taking fromHtml in legacy mode, while older releases only
        // have the one-argument form.
        spanned = if (CrashReporter.isNougatOrLater()) {
            Html.fromHtml(
                    htmlStr,
                    Html.FROM_HTML_MODE_LEGACY
            )
        } else {
            Html.fromHtml(htmlStr)
        }
        return spanned
    }
}

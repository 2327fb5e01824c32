/*
 * Text span that opens the service terms URL through a VIEW intent when tapped, and is drawn light
 * green and underlined.
 */
package com.obnevio.studentcertify

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import logging3.Timber as AppLogger

class ServiceTermsSpan(
    private val activity: StudentCertifyPaymentActivity,
    private val url: String,
) : ClickableSpan() {
    override fun onClick(widget: View) {
        // If no app can handle the URL, startActivity throws, and the error is only logged.
        kotlin.runCatching {
            activity.startActivity(Intent("android.intent.action.VIEW", Uri.parse(url)))

        }.onFailure {
            if (AppLogger.isLoggable(6, null)) {
                AppLogger.log(6, null, null, "open service terms error: $it")
            }
        }
    }

    override fun updateDrawState(ds: TextPaint) {
        // super applies the default link styling first; the next two lines then override its
        // color.
        super.updateDrawState(ds)
        ds.color = Color.parseColor("#88FD85")
        ds.isUnderlineText = true
    }
}

/*
 * Screenshot detector that reports no URI as a screenshot.
 */
package com.evernote.android.media.processor

import android.net.Uri

internal object ScreenshotDetectorNone: (Uri) -> Boolean {

    override fun invoke(uri: Uri): Boolean {
        return false
    }

}

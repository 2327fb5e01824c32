/*
 * Runs one of several deferred UI actions, picked by kind, on a target whose type must match that
 * kind, or a ClassCastException is thrown when it runs. Kind 0 looks for an iframe on the
 * clipper's page. It then either asks the page for the matching frame URL or fetches the page
 * source. Kind 1 shows a retry dialog after a failed firmware download, and the other kinds hand
 * the target to static helpers.
 */
package com.obnevio.clipper

import com.evernote.ui.helper.ENAlertDialogBuilder
import com.obnevio.R
import logging3.Timber as Logger

class UiActionRunnable(val target: Any, val kind: Int) : java.lang.Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val clipper = target as WebViewClipper
                val iframeSrc = clipper.findIframeSource()
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "iframe ---------->$iframeSrc")
                }
                // A found iframe source is stored on the clipper before the lookup script runs;
                // with none, the page's own source is fetched instead.
                if (iframeSrc != null) {
                    clipper.iframeSrc = iframeSrc
                    if (Logger.isLoggable(4, null)) {
                        Logger.log(4, null, null, "redirecting to iframe $iframeSrc")
                    }
                    val callback = IframeFinderCallback(clipper)
                    // Line breaks are stripped from the template before the escaped source
                    // replaces the '$0' placeholder, so the inserted value keeps its own escapes.
                    // The script returns the first iframe src that contains that value, or null.
                    val requestURL = "(function findiFrameArticle(targetFrameURL) {\n\tvar iframes = document.querySelectorAll('iframe');\n\tvar result = null;\n\tfor (var i = 0; i < iframes.length; i++) {\n\t\tvar src = iframes[i].src;\n        console.log(\"iframe src is :\" +src);\n\t\tif(src != null && src.indexOf(targetFrameURL) !== -1) {\n\t\t\tresult = src;\n\t\t\tbreak;\n\t\t}\n\t}\n\treturn result;\n})('$0')".replace("\n", "").replace("\$0", escapeJsString(iframeSrc))
                    if (Logger.isLoggable(4, null)) {
                        Logger.log(4, null, null, "javascript is : $requestURL")
                    }
                    // The raw script result goes to the clipper together with a callback bound to
                    // the same clipper.
                    clipper.evaluateJavascript(requestURL) { result -> clipper.handleFrameArticleResult(callback, result) }
                } else {
                    clipper.fetchSource()
                }
                return
            }
            1 -> {
                val fragment = target as com.obnevio.calrazo.ui.upgrade.CalraZoUpgradeCenterFragment
                ENAlertDialogBuilder(fragment.requireActivity())
                    .setCancelable(true)
                    .setMessage(R.string.calrazo_download_firmware_failed)
                    .setNegativeButton(R.string.cancel,
                        com.obnevio.calrazo.ui.upgrade.CalraZoUpgradeConfirmListener.INSTANCE)
                    .setPositiveButton(R.string.calrazo_retry,
                        com.obnevio.calrazo.ui.upgrade.UpgradeDialogClickListener(fragment, 0))
                    .show()
                return
            }
            2 -> {
                val fragment = target as com.obnevio.library.MyLibraryFragment
                com.obnevio.library.MyLibraryFragment.handleRecordError(fragment)
                return
            }
            3 -> {
                val watcher = target as app.watch.FileWatcher
                app.watch.FileWatcher.runDeferred(watcher)
                return
            }
            else -> {
                // Any kind other than 0 to 3 reaches this cast.
                val view = target as com.obnevio.peltelio.views.FormattingBarView
                com.obnevio.peltelio.views.FormattingBarView.runLayoutAction(view)
                return
            }
        }
    }

    private fun escapeJsString(value: String): String {
        val sb = StringBuilder(value.length)
        for (c in value) {
            when (c) {
                '\\' -> sb.append("\\\\")
                '\'' -> sb.append("\\'")
                '"' -> sb.append("\\\"")
                '\n' -> sb.append("\\n")
                '\r' -> sb.append("\\r")
                '\u2028' -> sb.append("\\u2028")
                '\u2029' -> sb.append("\\u2029")
                '<' -> sb.append("\\u003C")
                else -> sb.append(c)
            }
        }
        return sb.toString()
    }
}

/*
 * Finds out the WebView version once and caches it. A WebView is created through the creator, and
 * the Chrome version is read from its user agent. If that fails, the installed WebView package's
 * versionName is used instead. The major number is then parsed into a WebViewVersion, and any
 * remaining failure gives WebViewVersion.empty(). getVersion hands back the same cached Single, so
 * the work runs on the first subscription and later subscribers get the stored result.
 */
package com.evernote.android.ce.webview

import android.content.Context
import android.content.pm.PackageInfo
import android.os.Build
import android.webkit.WebView
import io.reactivex.Maybe
import io.reactivex.Scheduler
import io.reactivex.Single

@Suppress("DEPRECATION")
class WebViewVersionProvider(
        private val context: Context,
        private val webViewCreator: WebViewCreator,
        private val mainThreadScheduler: Scheduler
) {
    private val versionLazy = lazy {
        // A null PackageInfo makes the Maybe empty, and toSingle then signals an error. That
        // error, like a null versionName, ends in the empty version.
        val packageVersionSingle = Maybe.fromCallable<PackageInfo> { getWebViewPackageInfo() }
                .map { it.versionName }
                .toSingle()

        // Reads the Chrome version from the user agent, falling back to the WebView package version
        webViewCreator.create()
                .observeOn(mainThreadScheduler)
                .map { webView ->
                    val userAgent = webView.settings.userAgentString
                    val prefix = "Chrome/"
                    val prefixStartIndex = userAgent.indexOf(prefix)
                    if (prefixStartIndex < 0) throw IllegalArgumentException("Couldn't parse user agent: $userAgent")
                    // Example: "... Chrome/119.0.6045.163 Mobile Safari/537.36" yields
                    // "119.0.6045.163". If no space follows the version, indexOf returns -1 and
                    // substring throws, which triggers the package fallback.
                    userAgent.substring(prefixStartIndex + prefix.length, userAgent.indexOf(" ", prefixStartIndex))
                }
                .onErrorResumeNext(packageVersionSingle)
                .map { chromeVersion ->
                    val majorVersion = when {
                        chromeVersion.contains(".") -> {
                            // Example: "119.0.6045.163" gives 119. A non-numeric part throws, and
                            // onErrorReturnItem turns that into the empty version.
                            chromeVersion.substring(0, chromeVersion.indexOf(".")).toInt()
                        }
                        else -> Integer.parseInt(chromeVersion)
                    }
                    WebViewVersion(chromeVersion, majorVersion)
                }
                .onErrorReturnItem(WebViewVersion.empty())
                .cache()
    }

    private fun getWebViewPackageInfo(): PackageInfo? {
        val packageName = "com.google.android.webview"

        @Suppress("CascadeIf")
        val packageInfo = if (Build.VERSION.SDK_INT >= 26) {
            WebView.getCurrentWebViewPackage()
        } else {
            context.packageManager.getPackageInfo(packageName, 0)
        }
        return packageInfo
    }

    fun getVersion(): Single<WebViewVersion> {
        return versionLazy.value
    }
}

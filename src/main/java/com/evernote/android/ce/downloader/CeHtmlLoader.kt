/*
 * Fetches the HTML page named by latestUri on the IO scheduler and logs failures at priority 6. It
 * then adds a base element so that relative links resolve against latestUri.
 */
package com.evernote.android.ce.downloader

import android.annotation.SuppressLint
import android.net.Uri
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import logging3.Timber as AppLog

class CeHtmlLoader(
    private val ceUrlResolverService: DownloadRemoteCeApi,
    private val latestUri: Uri
) {

    @SuppressLint("CheckResult")
    fun loadHtml(): Single<String> {
        // Only the path goes to the service, so the host comes from the Retrofit base URL; path!!
        // throws if latestUri has no path.
        return ceUrlResolverService.fetchHtml(latestUri.path!!)
            .subscribeOn(Schedulers.io())
            .doOnError {
                if (AppLog.isLoggable(6, null)) {
                    AppLog.log(6, null, it, "Error loading CE from the server")
                }
            }
            .map {
                // Only the first <head>, matched case-insensitively, gains the base element; a
                // page without one passes through unchanged.
                it.replaceFirst(
                    "(?i)<head>".toRegex(),
                    "<head><base href='$latestUri'>"
                )
            }
    }
}

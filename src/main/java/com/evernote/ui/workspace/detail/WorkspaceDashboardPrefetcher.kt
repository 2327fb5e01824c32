/*
 * Builds the workspace dashboard web address for an account and preloads it into a web view.
 * buildDashboardUrl takes the account's stored dashboard url and rewrites its query with client,
 * request id, timestamp, theme and optional workspace parameters. It then sets the auth cookie and
 * only after that emits the url. prefetch picks the first account with workspace access, builds
 * its url without a workspace guid, and loads it on the main thread unless the attached view
 * already shows that url.
 */
package com.evernote.ui.workspace.detail

import android.net.Uri
import com.evernote.client.Account2
import com.evernote.client.AccountManager2
import com.evernote.util.AuthCookieHelper
import com.evernote.util.FeatureGate
import io.reactivex.Maybe
import io.reactivex.Observable
import rx.android.AndroidSchedulers
import logging3.Timber as Logger
import app.util6.Clock
import app.util6.UuidSource

class WorkspaceDashboardPrefetcher(
        private val accountManager: AccountManager2,
        private val cookieUtil: AuthCookieHelper,
        private val clock: Clock,
        private val idGenerator: UuidSource,
        private val featureUtil: FeatureGate
) {

    /**
     * Completes empty when the account has no usable auth token or no stored dashboard url;
     * otherwise it emits a single url once the cookie has been set.
     */
    fun buildDashboardUrl(account: Account2, workspaceGuid: String?, darkMode: Boolean): Maybe<String> {
        val authToken = account.accountInfo.authToken
        if (authToken.isNullOrBlank()) {
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "Account authToken is null or blank: $authToken. Can't set authCookie for Dashboard's webview")
            }
            return Maybe.empty()
        }
        return account.accountInfo.workspaceDashboardUrl
                ?.let { url ->
                    // Uri reads everything after '#' as the fragment, so "#?" is turned into "?" while the query is rebuilt
                    val hasProperWebUrl = url.contains("#?")
                    // hasProperWebUrl also decides at the end whether the question mark is turned
                    // back into #?.
                    val confUrl = if (hasProperWebUrl) {
                        url.replace("#?", "?")
                    } else {
                        url
                    }
                    val uri = Uri.parse(confUrl)
                    // Copies the existing query into an insertion-ordered map so that the fixed
                    // keys below overwrite same-named parameters instead of duplicating them; for
                    // a repeated key, only its first value is kept.
                    val params = uri.queryParameterNames
                            .associate { it to uri.getQueryParameter(it) }
                            .toMutableMap()
                    params["c"] = "android"
                    // The id and the timestamp are regenerated on every call, so the built url
                    // changes from call to call.
                    params["cid"] = idGenerator.generate().toString()
                    params["tt"] = clock.nowMillis().toString()
                    params["screen_theme"] = if (darkMode) "dark" else "light"
                    // With a null guid, as prefetch passes, no sp parameter is added.
                    if (workspaceGuid != null) {
                        params["sp"] = Uri.encode(workspaceGuid)
                    }
                    // clearQuery drops the original query so that only the merged map is written
                    // back: original keys keep their positions and new keys follow.
                    val builder = uri.buildUpon().clearQuery()
                    for ((key, value) in params) {
                        builder.appendQueryParameter(key, value)
                    }
                    // Example: a stored url base#?a=1 is parsed as base?a=1, rebuilt as
                    // base?a=1&c=android&cid=…, and its question mark is then turned back into #?.
                    builder.build().toString().let { dashboardUrl ->
                        if (hasProperWebUrl) {
                            dashboardUrl.replace("?", "#?")
                        } else {
                            dashboardUrl
                        }
                    }
                }
                ?.let {
                    // The cookie Completable must finish before Maybe.just is emitted, so the url
                    // never arrives without the cookie; if setting the cookie fails, an error is
                    // emitted instead of a url.
                    cookieUtil.setAuthCookie("WorkspaceDashboardLoader", it, account)
                            .andThen(Maybe.just(it))
                }
                ?: Maybe.empty()
    }

    internal fun prefetch(webView: WorkspaceDashboardWebView, isDarkMode: Boolean) {
        // Only the first account that passes the WORKSPACES feature check is used; if no account
        // passes, the chain completes and nothing is loaded.
        Observable.fromIterable(accountManager.getAccounts())
                .filter{ account -> featureUtil.checkFeatureAccess(FeatureGate.FeatureType.WORKSPACES, account) }
                .firstElement()
                .flatMap { buildDashboardUrl(it, null, isDarkMode) }
                .observeOn(AndroidSchedulers.mainThread())
                // only load when the web view does not already show this url
                .filter{ !webView.isAttached || it != webView.url }
                .onErrorComplete()
                .subscribe {
                    // Runs on the main thread because of the earlier observeOn, and errors have
                    // already been turned into completion, so they never reach this callback.
                    webView.loadUrl(it)
                    if (Logger.isLoggable(3, null)) {
                        Logger.log(3, null, null, "prefetch(): loadUrl(): url $it")
                    }
                }
    }
}

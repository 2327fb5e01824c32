/*
 * Handles a custom-scheme deeplink that points the app at another service, with the target URL
 * Base64-encoded in the serviceUrl query parameter. handleScheme decodes that URL. If it contains
 * the intl host, a per-user flag is stored. Otherwise, when the URL differs from BootstrapConfig's
 * current one, the user is logged out and the URL is written to the proxy file once the landing
 * screen shows, and a bootstrap-info job is then enqueued. restartApp relaunches the app first and
 * replays handleScheme 500 ms later on the main thread.
 */
package com.obnevio.boots7rap

import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Base64
import androidx.annotation.RequiresApi
import com.evernote.Evernote
import com.evernote.client.BootstrapConfig
import com.evernote.client.EvernoteService
import com.evernote.ui.TestPreferenceActivity
import com.evernote.ui.landing.LandingActivityV7
import com.evernote.util.AccountUtils
import com.evernote.util.ToastUtils
import com.obnevio.utils.WithoutAccountPrefs
import io.reactivex.Observable
import logging3.Timber as AppLog
import splash.SplashPresenter
import app.util.CommonUtils
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.util.concurrent.TimeUnit

object Boots7rapDeeplinkHandler {

    @JvmStatic
    fun handleScheme(schemeUri: Uri) {
        val uri = schemeUri.toString()
        // Only links with this prefix change any state; any other URI goes straight to the
        // onDeepLink call at the end.
        if (uri.startsWith("notesapp://openWithBoots7rap")){
            val context = Evernote.getAppContext()
            try {
                var serverUrl = getServiceUrl(schemeUri)
                // getServiceUrl already falls back to the default on error, so this only matters
                // if decoding yields an empty string.
                serverUrl = if (TextUtils.isEmpty(serverUrl)){
                    "https://app.notes.example"
                } else{
                    serverUrl
                }
                val isDevServer =
                    serverUrl.contains("intl.notes.example")
                // For intl URLs only a boolean preference is set, keyed by the current user id
                // plus a fixed suffix, and the proxy file and server comparison are skipped; this
                // needs a logged-in account to read the user id.
                if (isDevServer) {
                    WithoutAccountPrefs.putBoolean(
                        Evernote.getAppContext(), AccountUtils.accountManager().getAccount()
                            .getInfo().getUserId().toString() + "_sp_key_is_en_user", true
                    )
                } else {
                    val proxyFile: File = TestPreferenceActivity.getProxyFile(context)
                    if (!proxyFile.exists()) {
                        proxyFile.createNewFile()
                    }
                    // A null current URL is treated as empty, so any non-empty deeplink URL counts
                    // as a change.
                    val oldServiceUrl = BootstrapConfig.getInstance().getServiceUrl() ?: ""
                    if (AppLog.isLoggable(4, null)) {
                        AppLog.log(4, null, null, "handleBoots7rapDeeplink oldServiceUrl=$oldServiceUrl,serverUrl from deeplink=$serverUrl")
                    }
                    if (serverUrl != oldServiceUrl) {
                        // A logged-out user gets no logout and no polling; the file is written
                        // only if the landing screen is already current. If both conditions hold,
                        // the file can be written twice.
                        if (AccountUtils.accountManager().isLoggedIn()) {
                            sendLogout()
                            scheduleConnectCheck(serverUrl, 0)
                        }
                        if (AccountUtils.visibility().getCurrentActivity() is LandingActivityV7) {
                            writeBootstrapFile(serverUrl)
                        }
                    }
                }
            } catch (e: Exception) {
                // Any failure, including file creation, ends in a short toast with a fixed
                // message; onDeepLink below still runs.
                e.printStackTrace()
                ToastUtils.show("验证失败", 1)
            }
        }
        // Runs for every URI, whether or not it matched the prefix or failed.
        Evernote.onDeepLink(AccountUtils.accountManager().getAccount())
    }

    /**
     * Decodes the parameter as Base64 (no line wrapping) into UTF-8 text. A decode exception, an
     * empty result, or an exception raised because the parameter is absent all yield the default
     * URL.
     */
    private fun getServiceUrl(uri: Uri): String {
        return try {
            val urlParam = uri.getQueryParameter("serviceUrl")
            val urlDecodeParam: ByteArray =
                Base64.decode(urlParam, Base64.NO_WRAP)
            val serviceUrl = String(urlDecodeParam, Charsets.UTF_8)
            if (TextUtils.isEmpty(serviceUrl)) {
                "https://app.notes.example"
            } else serviceUrl
        } catch (ex: java.lang.Exception) {
            if (AppLog.isLoggable(6, null)) {
                CommonUtils.logError("getServiceUrl error::", ex, 6, "", null)
            }
            "https://app.notes.example"

        }
    }

    private fun sendLogout() {
        // The repeated login check makes this a no-op when nobody is logged in; the account is
        // packed into the intent so the logout job knows which one to remove.
        if (AccountUtils.accountManager().isLoggedIn()) {
            val intent = Intent("com.obnevio.action.LOG_OUT")
            AccountUtils.accountManager().putAccountInIntent(intent, AccountUtils.accountManager().getAccount())
            EvernoteService.enqueueJob(intent)
        }
    }

    // Waits until the landing screen is visible, then writes the bootstrap file; gives up after five retries.
    private fun scheduleConnectCheck(serviceUrl: String, retry: Int) {
        // Each attempt waits 300 ms on the main thread. Calls with retry 0 through 5 give at most
        // six checks, about 1.8 s in total, and nothing is written if the landing screen never
        // appears.
        Observable.timer(300L, TimeUnit.MILLISECONDS, io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({
                val activity = AccountUtils.visibility().getCurrentActivity()
                if (activity !is LandingActivityV7) {
                    if (retry < 5) scheduleConnectCheck(serviceUrl, retry + 1)
                } else {
                    writeBootstrapFile(serviceUrl)
                }
            }, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
    }

    /**
     * Overwrites the proxy file with the same URL under both keys, then asks the service to reload
     * bootstrap info from it.
     */
    private fun writeBootstrapFile(serviceUrl: String) {
        val file: File = TestPreferenceActivity.getProxyFile(Evernote.getAppContext())
        if (!file.exists()) {
            file.createNewFile()
        }
        // Escape the URL so it cannot break out of the JSON string values.
        val escapedUrl = serviceUrl.replace("\\", "\\\\").replace("\"", "\\\"")
        val content = """
            {
            "china":"$escapedUrl",
            "intl":"$escapedUrl"
            
            }
            """.trimIndent()
        val fileWriter = FileWriter(file.absoluteFile)
        val bufferedWriter = BufferedWriter(fileWriter)
        bufferedWriter.write(content)
        bufferedWriter.close()
        val intent = Intent("com.obnevio.action.ACTION_GET_BOOTSTRAP_INFO")
        EvernoteService.enqueueJob(intent)
    }

    @RequiresApi(3)
    fun restartApp(uri: Uri?) {
        // The URI must be non-null; the !! throws otherwise.
        val uriStr = uri!!.toString()
        if (uriStr.startsWith("notesapp://openWithBoots7rap")) {
            // Defaults to true, so if the check throws, the user is still logged out.
            var logout = true
            try {
                val serviceUrl = getServiceUrl(uri)
                val isDevServer =
                    serviceUrl.contains("intl.notes.example")
                logout = !isDevServer
            } catch (ex: Exception) {
                ex.printStackTrace()
                ToastUtils.show("验证失败", 1)
            }
            if (logout) sendLogout()
            // Static flag set before relaunch so the splash code sees it on the new start.
            SplashPresenter.debugEnabled = true
            val context = Evernote.getAppContext()
            context.startActivity(
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
            )
            // Apply the deeplink once the relaunched app has had time to start.
            Handler(Looper.getMainLooper()).postDelayed(
                { handleScheme(uri) }, 500
            )
        }
    }

}

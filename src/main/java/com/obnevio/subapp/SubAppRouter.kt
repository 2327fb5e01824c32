/*
 * Maps registered sub-app paywall URIs to a SubAppInfo and a handler, then routes incoming deep
 * links to them. registerSource must run first, since route and dispatchUri act only on URIs whose
 * key was registered. route starts the app's launch intent and dispatches the link 500 ms later.
 * dispatchUri consults the account checker, parking an intercepted URI in pendingUri for
 * clearPendingUriSoon to retry once. A handled link whose info allows returning is remembered for
 * returnToSubApp.
 */
package com.obnevio.subapp

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.evernote.Evernote
import com.evernote.ui.landing.LandingActivityV7
import com.evernote.util.AccountUtils
import com.evernote.util.StringUtils2
import com.obnevio.subapp.model.SubAppInfo
import app.subapp.account.SubAppAccountChecker
import app.subapp.router.SubAppHandler
import app.subapp.router.SubAppLauncher
import io.reactivex.Observable
import rx.android.AndroidSchedulers
import logging3.Timber as Logger
import splash.SplashPresenter
import java.util.HashMap
import java.util.concurrent.TimeUnit

object SubAppRouter {

    private val TAG: String = "app_router"
    private var pendingUri: Uri? = null
    private val subAppInfoMap = HashMap<String, SubAppInfo>()
    private val routers = HashMap<String, SubAppHandler>()
    /**
     * Empty means there is nothing to return to; dispatchUri sets it and returnToSubApp clears it.
     */
    private var currentSubAppScheme: String = ""
    interface ActivityCallback {
        fun onActivityAvailable(activity: Activity)
    }

    private val interceptor: SubAppAccountChecker by lazy {
        SubAppAccountChecker()
    }

    fun registerSource(source: String) {
        val key = "sampleapp://subapp.example/paywall_$source"
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "${TAG}register uri:$key")
        }
        // Sources other than the three listed map to YX_BJ; registering a source again replaces
        // both map entries.
        val subAppInfo = when(source){
            SubAppInfo.EVER_TASK.source -> SubAppInfo.EVER_TASK
            SubAppInfo.VOICE_NOTE.source -> SubAppInfo.VOICE_NOTE
            SubAppInfo.GALAXY.source -> SubAppInfo.GALAXY
            else -> SubAppInfo.YX_BJ
        }
        subAppInfoMap[key] = subAppInfo
        routers[key] = SubAppLauncher::class.java.newInstance()
    }


    fun getPendingUri(): Uri? {
        return pendingUri
    }
    fun clearPendingUri(uri: Uri?) {
        this.pendingUri = null
    }


    /**
     * A positive delay clears later on the main thread; zero or less clears at once on the
     * caller's thread.
     */
    fun clearPendingUriAfter(delay: Long) {
        if (delay > 0L) {
            Observable.timer(delay, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe { this.clearPendingUri(null) }
        } else {
            this.pendingUri = null
        }
    }

    /**
     * After 500 ms the parked URI is dispatched once more and then cleared, so each parked URI
     * gets a single retry.
     */
    fun clearPendingUriSoon() {
        Observable.timer(500L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .subscribe {
                if (pendingUri != null) {
                    dispatchUri(pendingUri!!)
                    clearPendingUriAfter(0)
                }
            }
    }

    fun waitForActivity(callback: ActivityCallback) {
        checkActivity(0, callback)
    }

    /**
     * 等待3000ms，尝试Activity,每当尝试一次间隔添加500ms
     */
    private fun checkActivity(retry: Int, callback: ActivityCallback) {
        Observable.timer(500L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .subscribe {
                val activity = AccountUtils.visibility().getCurrentActivity()
                // The landing activity does not count as available; if none is found by the last
                // retry, the callback is never invoked.
                if (activity != null && activity !is LandingActivityV7) {
                    callback.onActivityAvailable(activity)
                } else if (retry < 5) {
                    this.checkActivity(retry + 1, callback)
                }
            }
    }

    fun routeAfterLogin(action: String?, uri: Uri) {
        // Dispatch happens only with a non-empty action, but onDeepLink runs either way.
        if(!action.isNullOrEmpty()){
            dispatchUri(uri)
        }
        Evernote.onDeepLink(AccountUtils.accountManager().currentAccount())
    }

    fun returnToSubApp() {
        if (StringUtils2.isEmpty(currentSubAppScheme)) {
            if (Logger.isLoggable(5, null)) {
                Logger.log(5, null, null, "${TAG}working sub app uri is empty!")
            }
            return
        }
        val subAppInfo = subAppInfoMap[currentSubAppScheme]
        // Relaunch happens only when the info allows it, and the key is cleared regardless, so a
        // second call does nothing.
        if(subAppInfo?.canBackSubApp == true){
            routers[currentSubAppScheme]?.launchSubApp()
        }
        currentSubAppScheme = ""
    }

    fun route(uri: Uri): Boolean {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "${TAG}route sub app scheme:$uri")
        }
        val pattern = subAppKey(uri)
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "${TAG}pattern uri:$pattern")
        }
        // Returns false only when the URI matches no registered key; past this check route always
        // returns true.
        if (StringUtils2.isEmpty(pattern)) {
            if (Logger.isLoggable(5, null)) {
                Logger.log(5, null, null, "${TAG}pattern uri is empty!")
            }
            return false
        }
        SplashPresenter.debugEnabled = true
        val context = Evernote.getAppContext();
        val intent: Intent? = context.packageManager
            .getLaunchIntentForPackage(context.getPackageName())

        context.startActivity(intent)
        val source = uri.getQueryParameter("source")
        if (StringUtils2.isEmpty(source)) {
            if (Logger.isLoggable(5, null)) {
                Logger.log(5, null, null, "${TAG}Sub app source is empty!")
            }
            return true
        }
        // Dispatch is deferred 500 ms on the main looper after the launch intent, with source
        // passed as the action.
        Handler(Looper.getMainLooper()).postDelayed({ routeAfterLogin(source, uri) }, 500L)

        return true
    }


    private fun subAppKey(uri: Uri): String {
        // Null URI parts appear as the text null; the key is returned only if registered,
        // otherwise empty.
        val pattern = uri.scheme + "://" + uri.host + uri.path + "_" + uri.getQueryParameter("source")
        for (key in subAppInfoMap.keys) {
            if (key == pattern) {
                return pattern
            }
        }
        return ""
    }

    private fun dispatchUri(uri: Uri) {
        val key = subAppKey(uri)
        val router = routers[key]
        val subAppInfo = subAppInfoMap[key]
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "${TAG}router:$router router class:${router?.javaClass}")
        }
        // An intercepted URI is parked in pendingUri and neither handled nor remembered as the
        // current sub app.
        if(interceptor.checkAccountMismatch(uri, subAppInfo)){
            pendingUri = uri
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "${TAG}router be intercept and return!")
            }
            return
        }
        router?.handleDeepLink(uri, subAppInfo)
        if(subAppInfo?.canBackSubApp == true){
            currentSubAppScheme = key
        }
    }

}

/*
 * Checks, before a clip is made, whether the page's site needs a sign-in cookie, and if it does,
 * asks the user to sign in through a web page. resolveAuthCookieForUrl reads a JSON setting from
 * ConfigManager, takes the first configured host whose domain occurs in the URL, and looks for
 * that host's auth key in the WebView cookies. If the key is missing, it shows a dialog;
 * confirming starts WebActivity through an activity-result launcher and stores the callback keyed
 * by the sign-in URL. onSignInResult later removes that callback and reports success or failure.
 * The launcher is registered in the constructor, so the helper must be built while its activity or
 * fragment can still register for results.
 */
package com.evernote.clipper

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.webkit.CookieManager
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import auth.AuthCallback
import com.evernote.clipper.model.ClipAuthHostsModel
import com.evernote.clipper.model.ClipAuthInfoModel
import com.evernote.ui.WebActivity
import com.evernote.util.DialogFactory
import com.google.gson.Gson
import com.obnevio.R
import app.config2.ConfigManager
import logging3.Timber as AppLog

class ClipAuthHelper(private val hostActivity: FragmentActivity?, private val hostFragment: Fragment?) {

    private val gsonLazy = lazy { Gson() }
    private val authMapLazy = lazy { mutableMapOf<String, AuthCallback>() }

    /**
     * Uses the activity when present, otherwise the fragment. If both are null, no launcher exists
     * and launchSignIn starts nothing.
     */
    private val signInLauncher: ActivityResultLauncher<Intent>? =
        (hostActivity as ActivityResultCaller? ?: hostFragment)?.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { onSignInResult(it) }

    /**
     * Returns true when the clip may go ahead now, and false when a sign-in dialog was shown, in
     * which case the listener is answered later. Errors while parsing or checking are logged and
     * also give true.
     */
    fun resolveAuthCookieForUrl(url: String, listener: AuthCallback): Boolean {
        try {
            val clipAuthProvider = ConfigManager.getInstance()
                .getValue(CLIPPER_AUTH_PROVIDER_KEY, "")
            val clipAuthInfoModel = clipAuthProvider?.let {
                gsonLazy.value.fromJson(
                    it,
                    ClipAuthInfoModel::class.java
                )
            }
            // A missing or disabled setting means no host needs sign-in.
            if (clipAuthInfoModel == null || !clipAuthInfoModel.enabled) {
                return true
            }
            val cookieManager = CookieManager.getInstance()
            clipAuthInfoModel.hosts.forEach { host ->
                if (url.contains(host.domain)) {
                    val cookieInfo = cookieManager.getCookie(url)
                    // This is a plain substring test: a cookie string that holds the auth key
                    // anywhere counts as signed in.
                    if (!cookieInfo.isNullOrEmpty() && cookieInfo.contains(host.authKey)) {
                        return true
                    }

                    DialogFactory
                        .createPaddedEnAlertDialogBuilder((hostActivity ?: hostFragment?.activity))
                        .setMessage(R.string.txt_tip_clip_auth)
                        .setPositiveButton(R.string.confirm) { _, _ ->
                            launchSignIn(host, listener)
                        }
                        .setNegativeButton(R.string.cancel) { dialog, which ->
                            listener.onFailure()
                        }
                        .create()
                        .show()
                    return false
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            if (AppLog.isLoggable(Log.INFO, null)) {
                AppLog.log(
                    Log.INFO,
                    null,
                    e,
                    "resolveAuthCookieForUrl error, msg=${e.localizedMessage}"
                )
            }
        }

        return true
    }

    private fun launchSignIn(model: ClipAuthHostsModel, listener: AuthCallback) {
        val signInUrl = model.signInUrl
        val getKey = model.authKey
        signInLauncher?.launch(
            WebActivity
                .createAuthKeyIntent((hostActivity ?: hostFragment?.activity), Uri.parse(signInUrl), true, getKey)
                .apply {
                    putExtra("EXTRA_DEFAULT_UA", true)
                    putExtra("EXTRA_FIT_WEB_PAGE_TO_VIEW", true)
                    putExtra("EXTRA_COVER_STATUS_BAR", false)
                }
        )
        // Kept because a cancelled result may carry no data URI; onSignInResult then falls back to
        // this URL to find the callback.
        pendingSignInUrl= model.signInUrl
        authMap[model.signInUrl] = listener
    }

    private var pendingSignInUrl: String? = null

    private fun onSignInResult(result: ActivityResult) {
        if (AppLog.isLoggable(Log.INFO, null)) {
            AppLog.log(Log.INFO, null, null, "ClipAuthHelper# onActivityResult receive result=$result")
        }
        // On success, the callback is looked up only by the URI in the result data, which has to
        // equal the stored sign-in URL for the callback to be found.
        if (result?.resultCode != Activity.RESULT_OK) {
            authMap.remove(result.data?.data?.toString() ?: pendingSignInUrl)?.onFailure()
            pendingSignInUrl= null
        } else {
            authMap.remove(result?.data?.data?.toString())?.onSuccess()
        }
    }

    private val authMap get() = authMapLazy.value
}

private const val CLIPPER_AUTH_PROVIDER_KEY = "clipper_auth_provider"

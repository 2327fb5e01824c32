/*
 * Stream handler factory that sends http and https connections opened through it to OkHttp, but
 * holds them back until the user is logged in or an agree broadcast has arrived. While they are
 * blocked, open returns a null connection and registers a one-time receiver. That receiver sets
 * mIsAgreePrivacy, after which connections go through. mIsAgreePrivacy is volatile because the
 * receiver writes it on the main thread, while open reads it on whatever thread opens a URL.
 */
package com.obnevio.privacy

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import androidx.core.content.ContextCompat
import com.evernote.Evernote
import com.evernote.util.AccountUtils
import logging3.Timber as AppLogger
import okhttp3.OkHttpClient
import okhttp3.internal.huc.OkHttpURLConnection
import okhttp3.internal.huc.OkHttpsURLConnection
import java.net.HttpURLConnection
import java.net.Proxy
import java.net.URL
import java.net.URLConnection
import java.net.URLStreamHandler
import java.net.URLStreamHandlerFactory

class YXURLStreamHandlerFactory : URLStreamHandlerFactory {
    /**
     * 是否同意隐私了
     */
    @Volatile
    private var mIsAgreePrivacy = false
    /**
     * Set once and never cleared, so this factory registers a receiver at most once, even after
     * that receiver unregisters itself.
     */
    private var mIsRegisterAgreeReceiver = false
    /**
     * Built on the first allowed connection; each connection derives a client with its own proxy
     * from it.
     */
    private val mClient by lazy {
        OkHttpClient.Builder().build()
    }

    override fun createURLStreamHandler(protocol: String?): URLStreamHandler? {
        // Any other protocol gets null, which lets java.net.URL fall back to its own handler.
        return if (protocol == "http" || protocol == "https") {
            object : URLStreamHandler() {
                override fun getDefaultPort(): Int {
                    return when (protocol) {
                        "http" -> 80
                        "https" -> 443
                        else -> throw AssertionError()
                    }
                }

                /**
                 * With no proxy argument, null is passed on and the client's default proxy
                 * handling applies.
                 */
                override fun openConnection(url: URL): URLConnection? = open(url, null)

                override fun openConnection(url: URL, proxy: Proxy): URLConnection? = open(url, proxy)
            }
        } else null
    }

    private fun open(url: URL, proxy: Proxy?): HttpURLConnection? {
        if (AppLogger.isLoggable(Log.INFO, null)) {
            AppLogger.log(
                    Log.INFO, null, null,
                    "【privacy】YXURLStreamHandlerFactory open AccountUtils.accountManager().isLoggedIn()=${AccountUtils.accountManager().isLoggedIn()}"
            )
        }

        if (AppLogger.isLoggable(Log.INFO, null)) {
            AppLogger.log(
                    Log.INFO, null, null,
                    "【privacy】YXURLStreamHandlerFactory open mIsAgreePrivacy=$mIsAgreePrivacy proxy=$proxy"
            )
        }
        // 注册监听用户同意的广播
        if (!AccountUtils.accountManager().isLoggedIn() && !mIsAgreePrivacy) {
            registerAgreeReceiver()
            return null
        }
        when (url.protocol) {
            "http" -> {
                // newBuilder shares the base client's pool and dispatcher while setting this
                // call's proxy.
                val builder = mClient.newBuilder()
                builder.proxy(proxy)
                return OkHttpURLConnection(url, builder.build())
            }
            "https" -> {
                val builder = mClient.newBuilder()
                builder.proxy(proxy)
                return OkHttpsURLConnection(url, builder.build())
            }
            else -> throw IllegalArgumentException("Unexpected protocol: ${url.protocol}")
        }
    }

    @Synchronized
    fun registerAgreeReceiver() {
        if (mIsRegisterAgreeReceiver) {
            return
        }
        mIsRegisterAgreeReceiver = true
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                mIsAgreePrivacy = true
                if (AppLogger.isLoggable(Log.INFO, null)) {
                    AppLogger.log(
                            Log.INFO, null, null,
                            "【privacy】YXURLStreamHandlerFactory 收到同意的广播 mIsAgreePrivacy=${mIsAgreePrivacy}"
                    )
                }
                // Unregisters after the first delivery; the flag stays true for the factory's
                // lifetime.
                Evernote.getAppContext().unregisterReceiver(this)
            }
        }
        if (AppLogger.isLoggable(Log.INFO, null)) {
            AppLogger.log(Log.INFO, null, null, "【privacy】YXURLStreamHandlerFactory registerReceiver 注册广播")
        }
        val intentFilter = IntentFilter("com.obnevio.action.USER_AGREE_PRIVACY")
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching this receiver.
        Evernote.getAppContext().registerReceiver(
                receiver,
                intentFilter,
                Context.RECEIVER_NOT_EXPORTED
        )
    }
}

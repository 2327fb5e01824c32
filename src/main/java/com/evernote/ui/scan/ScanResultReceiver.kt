/*
 * Receives a broadcast carrying a scanned QR string and routes it one of three ways. Web links
 * open in a browser, and supported deep links open in the app. Anything else is checked with the
 * server before the login-authorize screen is launched. Once a scan string is present, scan state
 * 0 is broadcast after dispatching. On the server path this happens before the asynchronous reply
 * arrives.
 */
package com.evernote.ui.scan

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.evernote.ui.landing.LoginAuthorizeActivity
import com.evernote.util.AccountUtils
import deeplink.DeepLinkHelper
import logging3.Timber as AppLogger

class ScanResultReceiver : BroadcastReceiver() {

  private val handlerLazy = lazy { ScanResultHandler() }

  override fun onReceive(context: Context?, intent: Intent?) {
    if (AppLogger.isLoggable(4, null)) {
      AppLogger.log(4, null, null, "QRCODE_LOG: ScanResultReceiver receive scan result=$intent")
    }
    val handler = handlerLazy.value
    // A missing intent or result_scan extra returns early, so no state broadcast is sent.
    val data: String = intent?.getStringExtra("result_scan") ?: return
    when {
      // The prefix check ignores case, so HTTPS links match too. It runs before the deep-link
      // test, so an http string that is also a deep link goes to the browser.
      data.startsWith("http", true) -> {
        if (AppLogger.isLoggable(4, null)) {
          AppLogger.log(4, null, null, "QRCODE_LOG: ScanResultHandler openURL urlScan=$data")
        }
        if (context != null) {
          val viewIntent = Intent(Intent.ACTION_VIEW, Uri.parse(data))
          // NEW_TASK is needed to start an activity from a receiver context. NEW_DOCUMENT gives
          // the page its own recents entry.
          viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
          viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
          try {
            context.startActivity(viewIntent)
            // The event is tracked only if startActivity returned without throwing.
            AccountUtils.tracker().trackEvent("ocr", "scan_qr_code", "success_to_browser")
          } catch (e: Exception) {
            if (AppLogger.isLoggable(6, null)) {
              AppLogger.log(6, null, e, "QRCODE_LOG: ScanResultHandler openURL exception")
            }
          }
        }
      }
      DeepLinkHelper.isDeepLinkSupported(data) -> {
        if (AppLogger.isLoggable(4, null)) {
          AppLogger.log(4, null, null, "QRCODE_LOG: ScanResultHandler jumpDeepLink urlScan=$data")
        }
        if (context != null) {
          try {
            val deepLinkIntent = DeepLinkHelper.getIntentForDeepLink(AccountUtils.accountManager().account, context, data)
            if (deepLinkIntent != null) {
              // With a visible activity, the deep link starts on top of it. Otherwise NEW_TASK is
              // added because the receiver context is not an activity.
              val activity: Activity? = AccountUtils.visibility().getCurrentActivity()
              if (activity != null) {
                activity.startActivity(deepLinkIntent)
              } else {
                deepLinkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(deepLinkIntent)
              }
            }
          } catch (e: Exception) {
            if (AppLogger.isLoggable(6, null)) {
              AppLogger.log(6, null, e, "QRCODE_LOG: ScanResultHandler jumpDeepLink exception")
            }
          }
        }
      }
      else ->
        LoginAuthorizeHelper.getInstance().requestServerForHelp(context?.applicationContext, data,
            {
              // Runs only when validation returns code 8. The request got the application context,
              // while this callback starts the activity from the captured receiver context.
              if (AppLogger.isLoggable(4, null)) {
                AppLogger.log(4, null, null,
                    "QRCODE_LOG: ScanResultHandler launchLoginConfirmIntent urlScan=$data")
              }
              if (context != null) {
                val authorizeIntent = Intent(context, LoginAuthorizeActivity::class.java)
                authorizeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // Hands the scanned string on under the same key it arrived with.
                authorizeIntent.putExtra("result_scan", data)
                try {
                  context.startActivity(authorizeIntent)
                  AccountUtils.tracker().trackEvent("ocr", "scan_qr_code", "success_to_authorize")
                } catch (e: Exception) {
                  if (AppLogger.isLoggable(6, null)) {
                    AppLogger.log(6, null, e, "QRCODE_LOG: ScanResultHandler launchLoginConfirmIntent exception")
                  }
                }
              }
            },
            {
              // Validation failures and transport errors on this path broadcast scan state 3.
              LoginAuthorizeHelper.getInstance().sendScanState(context, 3)
            })
    }
    // This is sent synchronously on every path, so on the server path state 0 goes out before any
    // state from the reply.
    LoginAuthorizeHelper.getInstance().sendScanState(context, 0)
  }

}

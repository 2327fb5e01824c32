/*
 * Sends a scanned QR code string to the account's service and turns the server's numeric reply
 * into toasts, callbacks and scan-state broadcasts. One lazily built instance is shared.
 * requestServerForHelp checks whether a code is supported, and requestLoginAuthorize confirms a
 * login. Each runs checkOnline first, then posts the url with the auth token and passes any
 * non-null reply body to a companion handler. That handler parses the body with the instance's
 * Gson and picks an outcome from its code.
 */
package com.evernote.ui.scan

import android.content.Context
import android.content.Intent
import android.widget.Toast
import com.evernote.android.multishotcamera.magic.zxing.handler.ScanStateReceiver
import com.evernote.client.EvernoteService
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.scan.model.ScanSateRemoteModel
import com.evernote.util.AccountUtils
import com.evernote.util.ToastUtils
import com.google.gson.Gson
import com.obnevio.R
import app.net.callback.ResponseHandler as Callback
import interceptor.AppEventBusHolder
import logging3.Timber as AppLogger

/**
 * Send scan result to server.
 */
class LoginAuthorizeHelper private constructor() {

  companion object {

    /**
     * SYNCHRONIZED makes concurrent first calls from different threads still build only one
     * helper.
     */
    private val instanceLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { LoginAuthorizeHelper() }

    fun getInstance(): LoginAuthorizeHelper {
      return instanceLazy.value
    }

    /**
     * Maps the confirm-login reply code to an outcome. 2 succeeds. 3, 4, 7 and 11 show a generic
     * failure. 5 reports an expired code. 10 enqueues a log-out job and broadcasts scan state 4
     * without calling either callback. 12 shows the account's username in a long toast and fails.
     * Any other code runs nothing.
     */
    private fun handleLoginAuthorizeResponse(helper: LoginAuthorizeHelper, context: Context?,
                                             rawResp: String?,
                                             onSuccess: (() -> Unit)?,
                                             onFailure: (() -> Unit)?) {
      if (AppLogger.isLoggable(4, null)) {
        AppLogger.log(4, null, null, "QRCODE_LOG: ${helper.logTag} handleLoginAuthorizeResponse rawResp=$rawResp")
      }
      // If parsing throws, or yields null so reading code throws, the exception is only logged and
      // neither callback runs.
      try {
        val scanResult = helper.gsonLazy.value.fromJson(rawResp, ScanSateRemoteModel::class.java)
        when (scanResult.code) {
          2 -> {
            ToastUtils.show(R.string.txt_login_confirm_success)
            onSuccess?.invoke()
          }
          3, 4, 7, 11 -> {
            ToastUtils.show(R.string.txt_login_confirm_failed)
            onFailure?.invoke()
          }
          5 -> {
            ToastUtils.show(R.string.amsc_txt_hint_qrcode_expired)
            onFailure?.invoke()
          }
          10 -> {
            val intent = Intent()
            intent.action = "com.obnevio.action.LOG_OUT"
            intent.putExtra("EXTRA_BACK_TO_FIRST_PAGE", true)
            // Attaches the current account to the log-out intent before it is enqueued as a
            // service job.
            AccountUtils.accountManager().putAccount(intent, AccountUtils.accountManager().account)
            EvernoteService.enqueueJob(intent)
            helper.sendScanState(context, 4)
          }
          12 -> {
            context?.resources?.getString(R.string.format_login_info,
                    AccountUtils.accountManager().account.getUsername())?.apply {
              ToastUtils.show(this, Toast.LENGTH_LONG)
            }
            onFailure?.invoke()
          }
        }
      } catch (e: Exception) {
        if (AppLogger.isLoggable(6, null)) {
          AppLogger.log(6, null, e, "QRCODE_LOG: ${helper.logTag} handleLoginAuthorizeResponse failed")
        }
      }
    }

    /**
     * Maps the validation reply code. Only 8 calls onSuccess. 4, 10 and 11 show a scan failure, 5
     * an expired code and 7 an unsupported code, each calling onFailure. Other codes and parse
     * errors invoke nothing.
     */
    private fun handleCheckQrCodeResponse(helper: LoginAuthorizeHelper, rawResp: String?,
                                          onSuccess: (() -> Unit)?,
                                          onFailure: (() -> Unit)?) {
      if (AppLogger.isLoggable(4, null)) {
        AppLogger.log(4, null, null, "QRCODE_LOG: ${helper.logTag} handleCheckQrCodeResponse rawResp=$rawResp")
      }
      try {
        val scanResult = helper.gsonLazy.value.fromJson(rawResp, ScanSateRemoteModel::class.java)
        when (scanResult.code) {
          4, 10, 11 -> {
            ToastUtils.show(R.string.amsc_txt_hint_scan_failed)
            onFailure?.invoke()
          }
          5 -> {
            ToastUtils.show(R.string.amsc_txt_hint_qrcode_expired)
            onFailure?.invoke()
          }
          7 -> {
            ToastUtils.show(R.string.amsc_txt_qrcode_not_supported)
            onFailure?.invoke()
          }
          8 -> {
            onSuccess?.invoke()
          }
        }
      } catch (e: Exception) {
        if (AppLogger.isLoggable(6, null)) {
          AppLogger.log(6, null, e, "QRCODE_LOG: ${helper.logTag} handleCheckQrCodeResponse failed")
        }
      }
    }

  }

  val logTag = "LoginAuthorizeHelper"

  /**
   * Built on first parse, so a helper that never gets a reply creates no Gson.
   */
  private val gsonLazy = lazy { Gson() }

  // return true if is online
  fun checkOnline(context: Context?): Boolean {
    // A null context counts as offline but shows no toast and sends no broadcast. An unreachable
    // network toasts and broadcasts scan state 3.
    if (context != null) {
      if (DisplayUtils.isNetworkUnreachable(context)) {
        ToastUtils.show(R.string.comment_offline_error)
        sendScanState(context, 3)
        return false
      }
      return true
    }

    return false
  }

  /**
   * Sends the scanned QR code url to /third/auth/v1/confirmLoginWithQRCodeScan to confirm the login.
   */
  fun requestLoginAuthorize(context: Context?, urlScan: String,
                            onSuccess: (() -> Unit)?,
                            onFailure: (() -> Unit)?) {
    // When offline, returns before any request is made, so neither callback is invoked.
    if (!checkOnline(context)) return
    if (AppLogger.isLoggable(4, null)) {
      AppLogger.log(4, null, null, "QRCODE_LOG: $logTag requestLoginAuthorize urlScan=$urlScan")
    }
    val account = AccountUtils.accountManager().account
    val request = AppEventBusHolder.getInstance().newRequest()
    // The auth token goes in a header, and the scanned url is the single request parameter.
    request.addHeader("auth", account.getAccountInfo().getAuthToken())
    request.url("${account.getAccountInfo().getServiceUrl()}/third/auth/v1/confirmLoginWithQRCodeScan")
    request.addParam("url", urlScan)
    request.execute(object : Callback() {
      override fun onSuccess(i: Int, s: String?) {
        if (AppLogger.isLoggable(4, null)) {
          AppLogger.log(4, null, null, "QRCODE_LOG: $logTag requestLoginAuthorize onSuccess statusCode=$i")
        }
        // A null body on success is dropped, so neither callback runs.
        if (s != null) {
          handleLoginAuthorizeResponse(this@LoginAuthorizeHelper, context, s, onSuccess, onFailure)
        }
      }

      override fun onFailure(i: Int, s: String?) {
        // Transport failures skip reply parsing and go straight to onFailure, with no toast.
        onFailure?.invoke()
        if (AppLogger.isLoggable(6, null)) {
          AppLogger.log(6, null, null, "QRCODE_LOG: $logTag requestLoginAuthorize onFailure $i")
        }
      }
    })
  }

  /**
   * Sends the scanned QR code url to /third/auth/v1/validateQRCodeUrlLegal to check whether it is supported.
   */
  fun requestServerForHelp(context: Context?, urlScan: String?,
                           onSuccess: (() -> Unit)?,
                           onFailure: (() -> Unit)?) {
    if (!checkOnline(context)) return
    if (AppLogger.isLoggable(4, null)) {
      AppLogger.log(4, null, null, "QRCODE_LOG: $logTag requestServerForHelp urlScan=$urlScan")
    }
    val account = AccountUtils.accountManager().account
    val request = AppEventBusHolder.getInstance().newRequest()
    request.addHeader("auth", account.getAccountInfo().getAuthToken())
    request.url("${account.getAccountInfo().getServiceUrl()}/third/auth/v1/validateQRCodeUrlLegal")
    request.addParam("url", urlScan)
    request.execute(object : Callback() {
      override fun onSuccess(i: Int, s: String?) {
        if (AppLogger.isLoggable(4, null)) {
          AppLogger.log(4, null, null, "QRCODE_LOG: $logTag requestServerForHelp onSuccess statusCode=$i")
        }
        if (s != null) {
          handleCheckQrCodeResponse(this@LoginAuthorizeHelper, s, onSuccess, onFailure)
        }
      }

      override fun onFailure(i: Int, s: String?) {
        onFailure?.invoke()
        if (AppLogger.isLoggable(6, null)) {
          AppLogger.log(6, null, null, "QRCODE_LOG: $logTag requestServerForHelp onFailure $i")
        }
      }
    })
  }

  /**
   * Broadcasts an integer state straight to ScanStateReceiver under extra_scan_state. A null
   * context sends nothing, and send errors are logged, not thrown.
   */
  fun sendScanState(context: Context?, code: Int) {
    if (context != null) {
      try {
        val intent = Intent(context, ScanStateReceiver::class.java)
        intent.putExtra("extra_scan_state", code)
        context.sendBroadcast(intent)
      } catch (e: Exception) {
        if (AppLogger.isLoggable(6, null)) {
          AppLogger.log(6, null, e, "QRCODE_LOG: $logTag sendScanState exception")
        }
      }
    }
  }
}

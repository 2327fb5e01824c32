/*
 * Turns the server response to a bind request into the result of a suspended coroutine, as a pair
 * of flags. Most failure cases also emit a state on
 * MarkerStatusControllerComponent.connectResultBus. onFailure handles failed requests. onSuccess
 * parses the JSON body's status.code and picks a branch by ResultCode. Every branch resumes only
 * while the continuation is still active, so a cancelled or already resumed coroutine is left
 * alone.
 */
package com.obnevio.cyrilin.scan.vm

import kotlinx.coroutines.CancellableContinuation
import logging3.Timber as Logger
import app.ble.BleConnectState
import app.ble.ResultCode
import app.net.callback.ResponseHandler as Callback
import org.json.JSONObject
import kotlin.coroutines.resume

/**
 * 绑定设备回调
 */
class BindMarkerCallback(private val continuation: CancellableContinuation<Pair<Boolean, Boolean>>) : Callback() {

 /**
  * onSuccess里面的错误不回调该方法
  */
 override fun onFailure(statusCode: Int, error: String?) {
     if (Logger.isLoggable(3, null)) {
         Logger.log(3, null, null, "CYRILIN:::bindMarker onFailure statusCode=$statusCode and error=$error")
     }
     // Request failures always report Fail on the bus and resume with (false, false).
     MarkerStatusControllerComponent.connectResultBus.tryEmit(BleConnectState.Fail)
     if (continuation.isActive) {
         continuation.resume(Pair(false, false))
     }
 }

 override fun onSuccess(statusCode: Int, response: String) {
     if (Logger.isLoggable(4, null)) {
         Logger.log(4, null, null, "CYRILIN:::bindMarker onSuccess response=$response")
     }
     try {
         val resultJSONObject = JSONObject(response)
         val statusJSONObject = resultJSONObject.optJSONObject("status")
         // A missing "status" object makes code null, which matches no ResultCode and falls to the
         // else branch, emitting Fail.
         val code = statusJSONObject?.optInt("code")
         if (Logger.isLoggable(3, null)) {
             Logger.log(3, null, null, "CYRILIN:::bindMarkerSuccess code=$code")
         }
         when (code) {
             ResultCode.SUCCESS.id -> {
                 if (continuation.isActive) {
                     // SUCCESS resumes with (true, true) and MARKER_ME_BIND with (true, false).
                     // The first flag is true in both cases, and neither case emits on the bus.
                     continuation.resume(Pair(true, true))
                 }
             }
             ResultCode.MARKER_ME_BIND.id -> {
                 if (continuation.isActive) {
                     continuation.resume(Pair(true, false))
                 }
             }
             ResultCode.MARKER_OTHER_BIND.id -> {
                 // MARKER_OTHER_BIND emits AlreadyBound(false), while
                 // ACCOUNT_WAS_BOUND_WITH_MARKER_FAILED below emits AlreadyBound(true). Both
                 // resume with (false, false).
                 MarkerStatusControllerComponent.connectResultBus.tryEmit(BleConnectState.AlreadyBound(false))
                 if (continuation.isActive) {
                     continuation.resume(Pair(false, false))
                 }
             }
             ResultCode.ACCOUNT_WAS_BOUND_WITH_MARKER_FAILED.id -> {
                 MarkerStatusControllerComponent.connectResultBus.tryEmit(BleConnectState.AlreadyBound(true))
                 if (continuation.isActive) {
                     continuation.resume(Pair(false, false))
                 }
             }
             else -> {
                 MarkerStatusControllerComponent.connectResultBus.tryEmit(BleConnectState.Fail)
                 if (continuation.isActive) {
                     continuation.resume(Pair(false, false))
                 }
             }
         }
     } catch (e: Throwable) {
         // A malformed response body ends up here. The outcome matches onFailure: Fail is emitted
         // and the coroutine resumes with (false, false).
         if (Logger.isLoggable(6, null)) {
             Logger.log(6, null, e, "CYRILIN:::bindMarkerSuccess onFailure error=$e")
         }
         MarkerStatusControllerComponent.connectResultBus.tryEmit(BleConnectState.Fail)
         if (continuation.isActive) {
             continuation.resume(Pair(false, false))
         }
     }
 }
}

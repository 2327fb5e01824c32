/*
 * Suspending helper that sends a command through the JavaScript bridge on the main dispatcher and
 * waits for its integer result.
 */
package com.evernote.note.composer.richtext.ce

import com.google.gson.Gson
import java.util.HashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import logging3.Timber as LogDispatcher

suspend fun CeJavascriptBridge.exec( cmd: CeJavascriptCommand.CeCommand,  map: ((HashMap<String, Any?>) -> Unit)? = null,  data: String? = null): Int {
  val builder = CeJavascriptCommand.CommandBuilder(cmd).apply {
    if (map != null) {
      val params = hashMapOf<String, Any?>()
      map.invoke(params)
      setRawData(Gson().toJson(params))
    }
    if (data != null) {
      // Set after the map's JSON, so raw data replaces it when both are given.
      setRawData(data)
    }
  }

  return withContext(Dispatchers.Main) {
    // Waits at most 1000 ms; a timeout and a null result from the bridge both return 0.
    withTimeoutOrNull(1000) {
      suspendCancellableCoroutine<Int?> { continuation ->
        execCommand(builder, false) { result: Int? ->
          if (LogDispatcher.isLoggable(3, null)) {
            LogDispatcher.log(3, null, null, "[SCAN_PEN] - " + "CeJavascriptBridge.exec cmd:$cmd data:$data result: $result")
          }
          continuation.resume(result)
        }
      }
    } ?: 0
  }
}

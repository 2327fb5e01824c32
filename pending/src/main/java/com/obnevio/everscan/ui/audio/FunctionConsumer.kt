package com.obnevio.everscan.ui.audio

import callbacks.ReactiveConsumer

/**
 * Adapts a Kotlin lambda to ReactiveConsumer and discards the lambda's result.
 */
class FunctionConsumer(@JvmField val callback: (Any?) -> Any?) : ReactiveConsumer<Any> {
  override fun accept(t: Any?) {
    callback(t)
  }

}

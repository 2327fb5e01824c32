/*
 * Adapts a Kotlin lambda to an RxJava Consumer, discarding its result.
 */
package com.obnevio.everscan.ui.audio

import io.reactivex.functions.Consumer as ReactiveConsumer

class FunctionConsumer(@JvmField val callback: (Any?) -> Any?) : ReactiveConsumer<Any> {
  override fun accept(t: Any?) {
    callback(t)
  }

}

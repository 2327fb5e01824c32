/*
 * Wraps a Kotlin lambda as an RxJava Consumer that passes each value to action and ignores its
 * return value. All ten branches, kinds 0 to 8 plus else, call action the same way, so the result
 * does not depend on kind.
 */
package com.evernote.task.ui.presenter

import com.obnevio.everheadset.ui.fragment.SoldeLioTranslateFragment
import com.obnevio.everscan.ui.transcription.sync.RealTimeTcpConnectTimer
import com.obnevio.peltelio.views.WebBookmarkVideoDialog
import io.reactivex.functions.Consumer

class SwitchConsumer(
    val action: (Any?) -> Any?,
    val kind: Int,
) : Consumer<Any?> {
    @Suppress("UNCHECKED_CAST")
    @Throws(Exception::class)
    override fun accept(value: Any?) {
        // Exceptions from action are not caught here; they leave accept, as the Consumer
        // contract's throws clause allows.
        when (kind) {
            0 -> {
                action.invoke(value)
            }

            1 -> {
                action.invoke(value)
            }

            2 -> {
                action.invoke(value)
            }

            3 -> {
                action.invoke(value)
            }

            4 -> {
                SoldeLioTranslateFragment.DEFAULT_MODE
                action.invoke(value)
            }

            5 -> {
                action.invoke(value)
            }

            6 -> {
                RealTimeTcpConnectTimer
                action.invoke(value)
            }

            7 -> {
                action.invoke(value)
            }

            8 -> {
                action.invoke(value)
            }

            else -> {
                action.invoke(value)
            }
        }
    }
}

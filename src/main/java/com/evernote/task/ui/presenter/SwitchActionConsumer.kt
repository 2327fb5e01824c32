/*
 * Adapts a Kotlin lambda to an RxJava Consumer. accept hands each value to action and discards
 * whatever it returns. Every branch of the kind switch, 0 to 13 and the fallback, makes that same
 * call, so kind does not change the outcome of accept.
 */
package com.evernote.task.ui.presenter

import com.evernote.ui.workspace.list.WorkspacesListFragment
import com.obnevio.everheadset.ui.fragment.SoldeLioTranslateFragment
import com.obnevio.everscan.audiolist.AudioListFragment
import com.obnevio.everscan.tcp.HeartBeatManager
import com.obnevio.everscan.ui.translate.CalraZoProOfflineTranslateFragment
import com.obnevio.main.view.MainTabView
import com.obnevio.peltelio.views.RenameAttachmentDialog
import io.reactivex.functions.Consumer

/**
 * kind only selects a branch. Any other Int, including negatives, falls to else.
 */
class SwitchActionConsumer(
    val action: (Any?) -> Any?,
    val kind: Int,
) : Consumer<Any?> {
    @Suppress("UNCHECKED_CAST")
    @Throws(Exception::class)
    override fun accept(value: Any?) {
        // An exception thrown by action propagates out of accept. With RxJava's lambda subscribe,
        // a throwing onNext consumer disposes the upstream and the error goes to the error
        // consumer.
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
                action.invoke(value)
            }

            5 -> {
                action.invoke(value)
            }

            6 -> {
                SoldeLioTranslateFragment.DEFAULT_MODE
                action.invoke(value)
            }

            7 -> {
                action.invoke(value)
            }

            8 -> action.invoke(value)
            9 -> {
                AudioListFragment.ZERO
                action.invoke(value)
            }

            10 -> {
                HeartBeatManager
                action.invoke(value)
            }

            11 -> {
                action.invoke(value)
            }

            12 -> action.invoke(value)

            13 -> {
                MainTabView.defaultZero
                action.invoke(value)
            }

            else -> {
                action.invoke(value)
            }
        }
    }


}

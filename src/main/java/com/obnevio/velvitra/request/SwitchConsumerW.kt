/*
 * Wraps a typed function as an RxJava Consumer whose accept calls it with each value and ignores
 * the result. caseIndex selects a branch, but every branch ends in the same call with the same
 * value.
 */
package com.obnevio.velvitra.request

import com.obnevio.everscan.audiolist.AudioListAdapter
import com.obnevio.everscan.tcp.TcpRequestManager
import com.obnevio.everscan.ui.transcription.base.BaseRealTimeFragment
import com.obnevio.main.view.MainTabView

class SwitchConsumerW(
    val function: (Any?) -> Any?,
    val caseIndex: Int,
) : io.reactivex.functions.Consumer<Any?> {
    override fun accept(value: Any?) {
        val handler = function
        when (caseIndex) {
            0 -> handler.invoke(value)
            1 -> handler.invoke(value)
            2 -> handler.invoke(value)
            // Cases 3 and above each read one static member before the call; the value read does
            // not reach the handler.
            3 -> {
                val tag = AudioListAdapter.ChildHolder.DEFAULT_FLAG
                handler.invoke(value)
            }
            4 -> {
                val tag = TcpRequestManager.Companion
                handler.invoke(value)
            }
            5 -> {
                val tag = BaseRealTimeFragment.DEFAULT_ID
                handler.invoke(value)
            }
            else -> {
                val tag = MainTabView.defaultZero
                handler.invoke(value)
            }
        }
    }
}

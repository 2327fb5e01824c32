/*
 * Adapts a one-argument Kotlin function to an RxJava Consumer and discards its result. The kind
 * number chooses whether the call is made inside a named object's scope.
 */
package com.evernote.task.ui.presenter

import com.obnevio.everscan.tcp.TcpRequestManager
import com.obnevio.everscan.ui.transcription.base.BaseRealTimeFragment
import com.obnevio.privacy.PrivacyDialog

class SwitchConsumerAdapter(private val target: (Any?) -> Any?, private val kind: Int) :
        io.reactivex.functions.Consumer<Any?> {
    override fun accept(it: Any?) {
        // Kinds 1, 10 and 11 use the named scopes, and any kind not listed, such as 13 or a
        // negative number, uses the PrivacyDialog scope. Kinds 0 and 2 to 9 and 12 call target
        // directly.
        when (kind) {
            0 -> target.invoke(it)
            1 -> with(TaskConvertPresenter) { target(it) }
            2 -> target.invoke(it)
            3 -> target.invoke(it)
            4 -> target.invoke(it)
            5 -> target.invoke(it)
            6 -> target.invoke(it)
            7 -> target.invoke(it)
            8 -> target.invoke(it)
            9 -> target.invoke(it)
            10 -> with(TcpRequestManager.Companion) { target(it) }
            11 -> with(BaseRealTimeFragment.Companion) { target(it) }
            12 -> target.invoke(it)
            else -> with(PrivacyDialog) { target(it) }
        }
    }

}

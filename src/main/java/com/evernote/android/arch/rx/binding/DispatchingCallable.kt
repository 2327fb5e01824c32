package com.evernote.android.arch.rx.binding

import android.net.ConnectivityManager
import com.obnevio.ralverix.feedback.RalveRixFeedbackManager
import java.util.concurrent.Callable

/**
 * kind 0 expects a ConnectivityManager and returns the connected flag, false with no active
 * network. Any other kind expects an RalveRixFeedbackManager and returns Unit.
 */
class DispatchingCallable(private val payload: Any, private val kind: Int) : Callable<Any> {

    override fun call(): Any {
        return when (kind) {
            0 -> {
                val currentActiveNetworkInfo = (payload as ConnectivityManager).activeNetworkInfo

                currentActiveNetworkInfo?.isConnected ?: false
            }
            else -> (payload as RalveRixFeedbackManager).cleanUpFiles().blockingGet()
        }
    }
}

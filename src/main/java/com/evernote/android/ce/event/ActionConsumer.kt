/*
 * Adapts a Kotlin lambda into an RxJava Consumer: kind 0 passes the lambda and the value to
 * ActionNotificationPipeline.acceptResponse, and every other kind calls action with the value and
 * drops whatever it returns.
 */
package com.evernote.android.ce.event

import io.reactivex.functions.Consumer

class ActionConsumer(
    val action: (Any?) -> Any?,
    val kind: Int
) : Consumer<Any?> {
    override fun accept(t: Any?) {
        when(kind) {
            0 -> ActionNotificationPipeline.acceptResponse(action, t)
            1 -> action(t)
            2 -> action(t)
            3 -> action(t)
            4 -> action(t)
            5 -> action(t)
            6 -> action(t)
            7 -> action(t)
            8 -> action(t)
            9 -> action(t)
            10 -> action(t)
            else -> action(t)
        }
    }
}

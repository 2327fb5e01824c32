package com.evernote.android.collect

import io.reactivex.functions.Consumer

/**
 * Adapts a Kotlin function to a [Consumer]; every [kind] passes the consumed value to [action].
 */
internal class ActionConsumer(@JvmField val action: (Any?) -> Any?, @JvmField val kind: Int) : Consumer<Any?> {
    override fun accept(t: Any?) {
        action(t)
    }
}

package com.evernote.task.util

import io.reactivex.functions.Consumer

/**
 * Consumer that forwards every value to [handler], whatever the [kind].
 */
class DispatchConsumer(
    private val handler: (Any) -> Unit,
    private val kind: Int
) : Consumer<Any> {
    /**
     * An exception from handler goes to RxJava. Unlisted kinds, including negatives, take the same
     * path.
     */
    @Throws(Exception::class)
    override fun accept(t: Any) {
        when (kind) {
            0, 1, 2, 3, 4, 5, 6 -> handler(t)
            else -> handler(t)
        }
    }
}

/*
 * Wraps a completion callback: on a true result it first calls owner.clipInfo.prepare() and logs
 * any exception, then passes the result to the optional completion.
 */
package com.obnevio.clipper

import logging3.Timber as b_2

internal class GuardedCompletion(val owner: ClipDraftManager, val completion: ((Boolean) -> Unit)?) : (Boolean) -> Unit {
    override fun invoke(result: Boolean) {
        if (result) {
            try {
                owner.clipInfo.prepare()
            } catch (e: Exception) {
                b_2.logWithoutTag(6, null, e, null)
            }
        }
        completion?.invoke(result)
    }
}

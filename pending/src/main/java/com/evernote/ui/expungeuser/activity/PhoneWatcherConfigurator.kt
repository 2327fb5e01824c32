/*
 * Wires an Anko coroutine text-watcher builder with a collector that re-evaluates the verify
 * activity's confirm button on each edit.
 */
package com.evernote.ui.expungeuser.activity

import kotlinx.coroutines.CoroutineScope
import org.jetbrains.anko.sdk27.coroutines.__TextWatcher

internal class PhoneWatcherConfigurator(
    private val activity: VerifyExpungeUserActivity
) : (__TextWatcher) -> Unit {
    override fun invoke(builder: __TextWatcher) {
        builder.b(PhoneChangeCollector(activity))
    }

    // Updates the confirm button from whether the field holds any text.
    private class PhoneChangeCollector(
        private val activity: VerifyExpungeUserActivity
    ) : suspend (CoroutineScope, CharSequence?, Int, Int, Int) -> Unit {
        override suspend fun invoke(
            scope: CoroutineScope,
            text: CharSequence?,
            start: Int,
            before: Int,
            count: Int
        ) {
            // Only emptiness matters: null or empty text disables the button, any character
            // enables it, and the scope and position arguments go unused.
            activity.updateConfirmButton(!text.isNullOrEmpty())
        }
    }
}

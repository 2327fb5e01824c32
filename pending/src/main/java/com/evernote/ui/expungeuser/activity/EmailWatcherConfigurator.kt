/*
 * Registers a collector on an Anko coroutine text-watcher builder so that each edit re-evaluates
 * the verify activity's confirm button.
 */
package com.evernote.ui.expungeuser.activity

import kotlinx.coroutines.CoroutineScope
import org.jetbrains.anko.sdk27.coroutines.__TextWatcher

internal class EmailWatcherConfigurator(
    private val activity: VerifyExpungeUserActivity
) : (__TextWatcher) -> Unit {
    override fun invoke(builder: __TextWatcher) {
        builder.b(EmailChangeCollector(activity))
    }

    // Updates the confirm button from whether the field holds any text.
    private class EmailChangeCollector(
        private val activity: VerifyExpungeUserActivity
    ) : suspend (CoroutineScope, CharSequence?, Int, Int, Int) -> Unit {
        override suspend fun invoke(
            scope: CoroutineScope,
            text: CharSequence?,
            start: Int,
            before: Int,
            count: Int
        ) {
            // Null and empty text both disable the button, and one character is enough to enable
            // it; start, before and count are unused.
            activity.updateConfirmButton(!text.isNullOrEmpty())
        }
    }
}

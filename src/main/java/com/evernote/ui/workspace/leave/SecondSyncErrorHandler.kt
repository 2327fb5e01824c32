package com.evernote.ui.workspace.leave

import io.reactivex.functions.Function
import logging3.Timber as b_2

/**
 * Any second-sync error, including its timeout, becomes true, so the chain still ends in SUCCESS.
 */
object SecondSyncErrorHandler : Function<Throwable, Boolean> {
    override fun apply(throwable: Throwable): Boolean {
        // A failed second sync doesn't fail leaving the space
        if (b_2.isLoggable(6, null)) {
            b_2.log(6, null, null, "An error occurred during the second sync")
        }
        return true
    }
}

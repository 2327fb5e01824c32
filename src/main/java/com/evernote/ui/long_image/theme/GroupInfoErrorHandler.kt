/*
 * Acts as a throwable-taking function value that logs the error with a fixed failure message when
 * that priority is loggable.
 */
package com.evernote.ui.long_image.theme

import logging3.Timber as Logger

internal object GroupInfoErrorHandler : (Throwable) -> Unit {
    override fun invoke(err: Throwable) {
        // 6 is the error priority
        if (Logger.isLoggable(6, null)) {
            Logger.log(6, null, err, " getMaterialGroupInfo failed ! ")
        }
    }
}

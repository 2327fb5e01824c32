package com.obnevio.ai.talk

import logging3.Timber as Logger

/**
 * Logs the result of opening the grant (true once granted, false on error).
 */
internal object GrantDialogObserver : (Boolean?) -> Unit {
    override fun invoke(success: Boolean?) {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "tryOpenGrant result success=$success")
        }
    }
}

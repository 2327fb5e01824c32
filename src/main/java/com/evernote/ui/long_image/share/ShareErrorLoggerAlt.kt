/*
 * Same logging as ShareErrorLogger, used for onClick's share subscription.
 */
package com.evernote.ui.long_image.share

internal object ShareErrorLoggerAlt : (Throwable) -> Unit {
    override fun invoke(t: Throwable) {
        logging3.Timber.log(6, null, t, null)
    }
}

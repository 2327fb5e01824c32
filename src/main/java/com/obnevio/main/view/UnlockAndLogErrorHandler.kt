/*
 * Throwable handler that first unlocks the view's tab lock. It then logs the throwable at INFO
 * level (4) when the view's logger tag allows it.
 */
package com.obnevio.main.view

import android.util.Log

internal class UnlockAndLogErrorHandler(
    val view: MainTabView
) : Function1<Throwable, Unit> {

    override fun invoke(th: Throwable
    ) {
        MainTabView.tabLock(this.view).unlock()
        val tag = this.view.loggerTag
        if (Log.isLoggable(tag, 4)) {
            Log.i(tag, th.toString())
        }
    }
}

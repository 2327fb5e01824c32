/*
 * Sets RESULT_OK (-1), then finishes the activity on the UI thread, ignoring any exception from
 * posting.
 */
package com.obnevio.peltelio.paywall.view

internal class ResultOkFinishAction(private val activity: PelteLioPaywallActivity) : () -> Unit {
    override fun invoke() {
        activity.setResult(-1)
        runCatching {
            activity.runOnUiThread(FinishActivityRunnable(activity))
        }
    }
}

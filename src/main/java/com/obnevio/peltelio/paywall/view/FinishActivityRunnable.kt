/*
 * Runnable form of finish, for APIs such as runOnUiThread that take a Runnable.
 */
package com.obnevio.peltelio.paywall.view

class FinishActivityRunnable(val activity: PelteLioPaywallActivity) : Runnable {

    override fun run() {
        activity.finish()
    }
}

/*
 * Turns each Bluetooth connect state from the shared flow into the next screen for the
 * quick-connect activity. Each result first waits two seconds. Then AlreadyBound, Success, Fail
 * and Disconnected each start a follow-up activity and finish the quick-connect one. Any other
 * state is ignored and leaves the activity open. Because emit suspends for the delay, the next
 * state is not handled until the current one is done.
 */
package com.obnevio.cyrilin.scan.activity

import android.content.Intent
import app.ble.BleConnectState
import com.evernote.Evernote
import com.obnevio.cyrilin.guide.activity.CyriLinConnectedGuideActivity
import com.obnevio.cyrilin.home.activity.CyriLinHomeActivity
import com.obnevio.cyrilin.scan.vm.MarkerStatusControllerComponent
import kotlinx.coroutines.delay
import com.obnevio.utils.WithoutAccountPrefs
import kotlinx.coroutines.flow.FlowCollector
import logging3.Timber as Logger

class ConnectResultCollector(private val activity: CyriLinQuickConnectActivity) :
    FlowCollector<BleConnectState> {
    override suspend fun emit(value: BleConnectState) {
        value.let {
            if (Logger.isLoggable(3, null)) {
                // Logs only when the logger reports level 3 as loggable.
                Logger.log(3, null, null, "markerConnectResultFlow collect $it")
            }
            // delay(2000L) runs before every result is acted on, including ignored
            // states.
            delay(2000L)
            // Each handled branch starts the next screen before calling finish, so the new screen
            // is already launched when this one closes.
            when (it) {
                is BleConnectState.AlreadyBound -> {
                    // The last two arguments are always opposites: with boundsLimit true it passes
                    // (true, false, true), and with boundsLimit false it passes (true, true,
                    // false).
                    CyriLinConnectFailedActivity.start(
                        activity,
                        true,
                        !it.boundsLimit,
                        it.boundsLimit
                    )
                    activity.finish()
                }
                is BleConnectState.Success -> MarkerStatusControllerComponent.run {
                    // The flag is read with a default of false, so a missing key sends the user to
                    // the guide screen rather than home.
                    if (WithoutAccountPrefs.getBoolean(
                            Evernote.getAppContext(),
                            "MARKER_GUIDE_DISPLAYED",
                            false
                        )
                    ) {
                        // Here the guide has already been shown, so the user goes straight to the
                        // home screen.
                        CyriLinHomeActivity.start(activity, true)
                        activity.finish()
                    } else {
                        activity.startActivity(
                            Intent(
                                activity,
                                CyriLinConnectedGuideActivity::class.java
                            )
                        )
                        activity.finish()
                    }
                }
                is BleConnectState.Fail -> {
                    // Fail passes a single false flag after true, unlike AlreadyBound, which
                    // passes two flags derived from boundsLimit.
                    CyriLinConnectFailedActivity.start(
                        activity,
                        true,
                        false
                    )
                    activity.finish()
                }
                is BleConnectState.Disconnected -> {
                    // Disconnected passes only the activity and true, so any further parameters
                    // take whatever defaults start declares.
                    CyriLinConnectFailedActivity.start(
                        activity,
                        true,
                    )
                    activity.finish()
                }
                else -> Unit
            }
        }
    }
}

/*
 * Suspends collecting connectResultsFlow and calls finishActivity on every Success result,
 * ignoring all other results. It returns Nothing, so it ends only by cancellation or an exception,
 * and collection continues after finishActivity.
 */
package com.obnevio.cyrilin.guide.fragment

import app.ble.BleConnectState
import com.obnevio.cyrilin.scan.vm.MarkerStatusControllerComponent
import logging3.Timber as AppLog

internal suspend fun collectGuideConnectResult(fragment: CyriLinGuideFragment): Nothing = MarkerStatusControllerComponent.connectResultsFlow.collect {
    if (it is BleConnectState.Success) {
        if (AppLog.isLoggable(4, null)) {
            AppLog.log(4, null, null, "EVER_MARKER: guidePage markerConnectResultFlow, connected success, close page")
        }
        fragment.finishActivity()
    }
}

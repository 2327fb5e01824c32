/*
 * Keeps the connection indicator in contentView in step with markerStateFlow by rewriting the
 * icon, label and colour for each emitted state. Connected and ReadyToTalk show a green circle
 * with the connected text in #00BF66. Connecting and Disconnected show a red circle with their own
 * text in #ff4d38. Any other state leaves the indicator as it was. Because the collector touches
 * views, the calling coroutine must run on the main thread, and cancelling it stops the updates.
 */
package com.obnevio.cyrilin.guide.fragment

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.obnevio.R
import com.obnevio.cyrilin.scan.vm.MarkerStatusControllerComponent
import logging3.Timber as AppLog
import cyrilin.model.BleConnectionState

internal suspend fun collectConnectedGuideState(
        contentView: View,
        fragment: CyriLinConnectedGuideFragment
): Unit = MarkerStatusControllerComponent.markerStateFlow.collect {
    // The isLoggable guard skips building the message string when this level is disabled.
    if (AppLog.isLoggable(4, null)) {
        AppLog.log(4, null, null, "markerStateFlow collect $it")
    }
        // Both Connected and ReadyToTalk count as connected for the display, so they share the
        // green style.
        if (it is BleConnectionState.Connected || it is BleConnectionState.ReadyToTalk) {
            contentView.findViewById<ImageView>(R.id.iv_state)
                    ?.setImageResource(R.drawable.bg_cyrilin_state_green_circle)
            contentView.findViewById<TextView>(R.id.tv_state)
                    ?.text = fragment.getString(R.string.cyrilin_connected)
            contentView.findViewById<TextView>(R.id.tv_state)
                    ?.setTextColor(Color.parseColor("#00BF66"))
        } else if (it is BleConnectionState.Connecting) {
            contentView.findViewById<ImageView>(R.id.iv_state)
                    ?.setImageResource(R.drawable.bg_cyrilin_state_red_circle)
            contentView.findViewById<TextView>(R.id.tv_state)
                    ?.text = fragment.getString(R.string.txt_cyrilin_connecting)
            contentView.findViewById<TextView>(R.id.tv_state)?.setTextColor(Color.parseColor("#ff4d38"))
        } else if (it is BleConnectionState.Disconnected) {
            contentView.findViewById<ImageView>(R.id.iv_state)
                    ?.setImageResource(R.drawable.bg_cyrilin_state_red_circle)
            contentView.findViewById<TextView>(R.id.tv_state)?.text =
                    fragment.getString(R.string.cyrilin_disconnected)
            contentView.findViewById<TextView>(R.id.tv_state)?.setTextColor(Color.parseColor("#ff4d38"))
        }

}

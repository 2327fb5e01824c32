/*
 * Extension helpers that ScanDetailFragment uses for purchase links and dialogs. startPurchase
 * picks a configurable shop URL by device type and opens it in WebActivity, and openNetDialog
 * offers a jump to the Wi-Fi settings. showSyncDialog and dismissSyncDialog share the fragment's
 * progressDialog field: the first builds a non-cancelable dialog only while the device's TCP link
 * is up and no dialog is showing, and the second closes it.
 */
package com.obnevio.everscan.ui

import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import logging3.Timber as Logger
import com.evernote.client.analytics.AnalyticsTracker
import com.evernote.ui.WebActivity
import com.evernote.ui.helper.ENAlertDialogBuilder
import app.config2.ConfigManager
import com.obnevio.R
import com.obnevio.everscan.device.EverScanType as DeviceType

fun ScanDetailFragment.startPurchase(view: View) {
    // PRO devices read scan_pen_pro_purchase_url, and every other type reads
    // everscan_android_purchase_url. Each key has a built-in default for when the config has no
    // value.
    if (deviceInfo.everScanType == DeviceType.PRO) {
        val purchaseUrl = ConfigManager.getInstance()
            .getValue(
                "scan_pen_pro_purchase_url",
                "https://shop.example/goods/scan-pen-pro"
            )
        val uri = Uri.parse(purchaseUrl)
        startActivity(WebActivity.createIntent(requireContext(), uri, null))
    } else {
        val purchaseUrl = ConfigManager.getInstance().getValue(
            "everscan_android_purchase_url",
            "https://shop.example/goods/scan-pen"
        )
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[SCAN_PEN] - everscan purchaseUrl = $purchaseUrl")
        }
        val uri = Uri.parse(purchaseUrl)
        startActivity(WebActivity.createIntent(requireContext(), uri, null))

        // Only the non-PRO branch logs the URL and records the initial_page purchase event.
        AnalyticsTracker.trackEvent("EverSCAN", "initial_page", "purchase", null)
    }
}

fun ScanDetailFragment.dismissSyncDialog() {
    // Does nothing if no dialog was built or it is already hidden. The field is not cleared, so
    // the next showSyncDialog sees a non-showing dialog and builds a fresh one.
    if (progressDialog?.isShowing == true) {
        progressDialog?.dismiss()
    }
}

fun ScanDetailFragment.openNetDialog() {
    val msgView =
        LayoutInflater.from(mActivity).inflate(R.layout.everscan_enable_net_dialog, null, false)
    val ad = ENAlertDialogBuilder(mActivity).apply {
        setView(msgView)
        setCancelable(true)
    }.create()
    // Both buttons dismiss the dialog first, and the open button then launches the system Wi-Fi
    // settings screen.
    msgView.findViewById<TextView>(R.id.everscan_open_net_tv).setOnClickListener {
        ad.dismiss()
        startActivity(Intent("android.settings.WIFI_SETTINGS"))
    }
    msgView.findViewById<TextView>(R.id.everscan_cancel_tv).setOnClickListener {
        ad.dismiss()
    }
    ad.show()
}

fun ScanDetailFragment.showSyncDialog() {
    // No dialog is shown while the TCP connection is down, and none is added on top of one already
    // showing, so repeated calls do not stack dialogs.
    if (!deviceInfo.tcpConnected) {
        return
    }

    if (progressDialog?.isShowing == true) {
        return
    }

    if (Logger.isLoggable(4, null)) {
        Logger.log(4, null, null, "[SCAN_PEN] - build progress dialog")
    }
    val msgView = LayoutInflater.from(mActivity).inflate(
        R.layout.everscan_sync_progress_dialog, null, false
    )
    progressDialog = ENAlertDialogBuilder(context).apply {
        setView(msgView)
        // Back presses and outside taps cannot close it, so it stays up until dismissSyncDialog or
        // other code dismisses it.
        setCancelable(false)
    }.create()
    progressDialog?.show()
}

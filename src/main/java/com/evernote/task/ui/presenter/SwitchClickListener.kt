package com.evernote.task.ui.presenter

import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.View
import com.evernote.client.tracker.Tracker
import com.evernote.ui.WebActivity
import com.evernote.util.AccountUtils
import com.evernote.util.FeatureGate
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.calrazo.ui.CalraZoCoreActivity
import com.obnevio.calrazo.ui.CalraZoScanIntroActivity
import com.obnevio.everreccard.ui.EverRecCardScanActivity
import com.obnevio.ralverix.banner.model.BannerItemModel
import logging3.Timber as Logger

/**
 * One click listener for unrelated clicks, chosen by clickType; target is cast per type:
 * 6 a pen banner (BannerItemModel: opens its link), 8 the CalraZo scan intro's start button,
 * any other (9) the EverRecCard scan screen's close button.
 */
class SwitchClickListener(private val target: Any, private val clickType: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (clickType) {
            6 -> {
                val banner = target as BannerItemModel
                v.context.startActivity(WebActivity.createIntent(v.context, Uri.parse(banner.link)))
            }
            8 -> {
                val activity = target as CalraZoScanIntroActivity
                Tracker.trackEvent("calrazo", "connect_page", "scan_start", null)
                var enable = false
                // Without BLE support only a toast is shown; a switched-off (or missing) adapter
                // shows the Bluetooth prompt (6676).
                if (!activity.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                    ToastUtils.show(R.string.telmero_error_ble_not_supported)
                } else {
                    val adapter = (activity.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
                    enable = adapter != null && adapter.isEnabled
                    if (!enable) {
                        activity.betterShowDialog(6676)
                    }
                }
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "[SCAN_PEN] - calrazo bleEnabled = $enable")
                }
                if (enable) {
                    if (!com.clj.fastble.utils.EvernoteUtils.hasNearbyPermission()) {
                        com.clj.fastble.utils.EvernoteUtils.requestNearbyPermission(activity)
                    } else if (AccountUtils.features().checkFeatureAccess(FeatureGate.FeatureType.LOCATION, activity.account)) {
                        activity.startActivity(Intent(activity, CalraZoCoreActivity::class.java))
                    } else {
                        // The location prompt (6677).
                        activity.betterShowDialog(6677)
                    }
                }
            }
            else -> (target as EverRecCardScanActivity).finish()
        }
    }
}

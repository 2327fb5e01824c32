/*
 * Guide screen that hosts CyriLinGuideFragment and checks what connecting a marker needs.
 * checkBluetoothAndLocation checks these in order: the nearby or location permission, then
 * Bluetooth, then GPS through isLocationReady. When a step fails, it shows dialog id 7276 or 7280,
 * and buildDialog builds those two ids. When a permission answer arrives,
 * onRequestPermissionsResult either offers the app settings page or runs the GPS check again.
 * onResume counts visits for tracking, and connectResultEvent turns the marker's connection states
 * into booleans.
 */
package com.obnevio.cyrilin.guide.activity

import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.TextView
import app.ble.BleConnectState
import com.clj.fastble.utils.EvernoteUtils
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionHelper
import com.evernote.clipper.LocationSettingsClickListener
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.util.AccountUtils
import com.evernote.util.FeatureGate
import com.evernote.util.StatusBarUtils
import com.obnevio.R
import com.obnevio.base.BaseActivity
import com.obnevio.clipper.ClipperClickListener
import com.obnevio.cyrilin.guide.fragment.CyriLinGuideFragment
import com.obnevio.cyrilin.scan.vm.MarkerStatusControllerComponent
import com.obnevio.cyrilin.utils.CyriLinTrackHelper
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import com.clj.fastble.utils.EvernoteUtils.shouldShowPermissionRationale
import com.clj.fastble.utils.EvernoteUtils.showPermissionDialogLight

class CyriLinGuideActivity : BaseActivity() {

    /** Connect results of the marker: true once a marker has connected (the guide then closes). */
    val connectResultEvent: Flow<Boolean> =
        MarkerStatusControllerComponent.connectResultsFlow.map { it is BleConnectState.Success }

    override fun createFragment(): EvernoteFragment {
        return CyriLinGuideFragment()
    }

    /**
     * Builds dialogs 7276 and 7280 here and passes every other id to BaseActivity's buildDialog.
     * Its result is returned as is, even when it is null.
     */
    override fun buildDialog(id: Int): Dialog? {
        return when (id) {
            // asks the user to turn on Bluetooth
            7276 -> {
                // Action type 0 makes BluetoothSettingsClickListener cast this activity as its
                // target and open Bluetooth settings.
                ENAlertDialogBuilder(this, R.style.ThemeOverlay_Evernote_Dialog_Alert_Marker)
                    .setView(R.layout.cyrilin_open_ble_force_light_text)
                    .setPositiveButton(
                        R.string.settings,
                        BluetoothSettingsClickListener(this, 0)
                    )
                    .setNegativeButton(
                        R.string.cancel,
                        com.obnevio.cyrilin.guide.activity.CancelClickListener
                    )
                    .create()
            }
            // asks the user to turn on location
            7280 -> {
                // The layout is inflated without a parent because it becomes the dialog's content.
                // The layout supplies its own open and cancel texts in place of builder buttons.
                val dialogView = LayoutInflater.from(this).inflate(
                    R.layout.cyrilin_enable_gps_dialog, null, false
                )
                val dialog = ENAlertDialogBuilder(this).setView(dialogView)
                    .setCancelable(true).create()

                // The listeners are attached after create() because they need this dialog
                // instance. The open-GPS text passes the dialog, this activity and type 1 to
                // LocationSettingsClickListener.
                dialogView.findViewById<TextView>(R.id.everscan_open_gps_tv)
                    .setOnClickListener(LocationSettingsClickListener(dialog, this, 1))
                dialogView.findViewById<TextView>(R.id.everscan_cancel_tv)
                    .setOnClickListener(ClipperClickListener(dialog, 2))
                dialog
            }
            else -> {
                super.buildDialog(id)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setStatusBarColor(this, resources.getColor(R.color.yxcommon_day_fafafc))
    }

    /**
     * Counts this instance's onResume calls. It starts at 0 again whenever the activity object is
     * recreated.
     */
    private var resumeCount: Int = 0

    companion object {
        const val DEFAULT_CODE = 0
    }


    override fun onResume() {
        super.onResume()
        // The count goes up before tracking, so the first picks_show event is labelled "1", the
        // second "2", and so on.
        resumeCount++
        CyriLinTrackHelper.track {
            action = "picks_show"
            label = resumeCount.toString()
        }
    }

    /**
     * Returns true only when the hasNearbyPermission() check passes, Bluetooth is on and isLocationReady()
     * agrees. Every false path starts a request or shows a dialog, so the caller should stop and
     * wait.
     */
    fun checkBluetoothAndLocation(): Boolean {
        // Every branch below sets this value.
        var result = true
        //申请地理位置信息权限
        if (!EvernoteUtils.hasNearbyPermission()
        ) {
            // When a rationale is due, the light permission dialog is shown instead of a direct
            // system request.
            if (this.shouldShowPermissionRationale()) {
                this.showPermissionDialogLight()
            } else {
                // Below Android S the location permission goes through PermissionHelper; from S
                // on, requestNearbyPermission is called instead.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                    PermissionHelper.getInstance()
                        .request(Permission.LOCATION, this)
                } else {
                    EvernoteUtils.requestNearbyPermission(this)
                }
            }
            // Every permission branch returns false. On the request path, the answer comes back
            // later through onRequestPermissionsResult.
            result = false
        } else {
            //检查蓝牙开关
            if (BluetoothAdapter.getDefaultAdapter() != null && BluetoothAdapter.getDefaultAdapter().isEnabled) {
                // Once Bluetooth is on, the overall result depends only on the GPS check.
                result = isLocationReady()
            } else {
                // This runs both when the device has no default adapter and when Bluetooth is off,
                // so devices without Bluetooth also get dialog 7276.
                betterShowDialog(7276)
                result = false
            }
        }
        return result
    }

    /**
     * Returns false only on M or later when the account lacks LOCATION feature access and GPS is
     * off, and it shows dialog 7280 in that case. Otherwise it returns true.
     */
    private fun isLocationReady(): Boolean {
        //低于23 android没有地理位置告警不做判断
        var result = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // When the account has the LOCATION feature, the isGpsEnabled check and its dialog are
            // skipped.
            if (!AccountUtils.features()
                    .checkFeatureAccess(FeatureGate.FeatureType.LOCATION, account)
            ) {
                if (!EvernoteUtils.isGpsEnabled) {
                    betterShowDialog(7280)
                    result = false
                }
            }
        }
        return result
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Below S, a non-cancelable dialog offers the app details page; from S on, showPermissionDialogLight is
        // called.
        if (EvernoteUtils.isPermissionDenied(permissions, grantResults)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                // Action type 0 makes SettingsClickListener open this app's details page, and
                // cancel only dismisses. Since the dialog is not cancelable, it closes only
                // through one of its buttons.
                android.app.AlertDialog.Builder(this).setMessage(R.string.cyrilin_location_goto_setting)
                    .setCancelable(false)
                    .setPositiveButton(
                        R.string.yes,
                        SettingsClickListener(this, 0)
                    )
                    .setNegativeButton(
                        R.string.cancel,
                        com.obnevio.cyrilin.guide.activity.LocationCancelClickListener
                    )
                    .create().show()
            } else {
                this.showPermissionDialogLight()
            }
        } else {
            // When permission is granted, only the GPS check runs again and its result is dropped.
            // Bluetooth is not checked again here.
            isLocationReady()
        }
    }
}

/*
 * Hosts the scanning fragment and checks, before a scan, that the nearby permission is held,
 * Bluetooth is on and location is usable. requestBluetoothAndLocation returns true only when all
 * three checks pass. Each failing check shows a dialog or a permission request and returns false.
 * The permission result comes back through onRequestPermissionsResult, which shows a settings or
 * light prompt on denial and otherwise runs the location check again. buildDialog supplies the
 * dialogs that betterShowDialog asks for by id.
 */
package com.obnevio.cyrilin.scan.activity

import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.TextView
import android.app.AlertDialog
import com.clj.fastble.utils.EvernoteUtils
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionHelper
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.ui.DialogClickHandler
import com.evernote.util.AccountUtils
import com.evernote.util.FeatureGate
import com.evernote.util.StatusBarUtils
import com.obnevio.R
import com.obnevio.everheadset.helper.ActionClickListener
import com.obnevio.everheadset.helper.DialogDismissListener
import com.obnevio.everheadset.ui.DialogActionListener
import com.obnevio.cyrilin.scan.fragment.CyriLinScanningFragment
import com.clj.fastble.utils.EvernoteUtils.shouldShowPermissionRationale
import com.clj.fastble.utils.EvernoteUtils.showPermissionDialogLight

/**
 * Marker 扫描设备页
 */
class CyriLinScanningActivity : EvernoteFragmentActivity() {

    /**
     * Filled on the first createFragment call and reused after that, so onBackPressed reaches the
     * same fragment instance that the activity displays.
     */
    private var fragment: CyriLinScanningFragment? = null

    override fun createFragment(): EvernoteFragment =
        (fragment ?: CyriLinScanningFragment().also { fragment = it })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setStatusBarColor(this, resources.getColor(R.color.yxcommon_day_ffffff))
    }

    /**
     * 处理各种提示弹层
     */
    override fun buildDialog(which: Int): Dialog? {
        // Ids 7276, 7277 and 7280 build their own dialogs, and every other id is passed on to the
        // superclass.
        return if (which == 7276) {
            ENAlertDialogBuilder(
                this,
                R.style.ThemeOverlay_Evernote_Dialog_Alert_Marker
            ).setView(R.layout.cyrilin_open_ble_force_light_text)
                .setPositiveButton(
                    R.string.settings,
                    // 去开启
                    DialogActionListener(this, 1)
                ).setNegativeButton(
                    R.string.cancel,
                    DismissClickListener
                ).create()
        } else if (which == 7277) {
            // This dialog has a positive button only, and that button uses the shared
            // ScanDialogDismissListener.instance.
            ENAlertDialogBuilder(this)
                .setTitle(R.string.ralverix_connect_fail)
                .setMessage(R.string.cyrilin_already_binded)
                .setPositiveButton(
                    R.string.confirm,
                    // 点击确定
                    ScanDialogDismissListener.instance
                ).create()
        } else if (which == 7280) {
            // 开启定位的提示

            val rootView = LayoutInflater.from(this)
                .inflate(R.layout.cyrilin_enable_gps_dialog, null, false)
            // The dialog is created before the click listeners are attached, because both
            // listeners take the dialog as a constructor argument so they can close it.
            val gpsDialog = ENAlertDialogBuilder(this)
                .setView(rootView).setCancelable(true).create()
            // 开启 GPS
            rootView.findViewById<TextView>(R.id.everscan_open_gps_tv)
                .setOnClickListener(ActionClickListener(gpsDialog, this, 2))
            // 取消
            rootView.findViewById<TextView>(R.id.everscan_cancel_tv)
                .setOnClickListener(DialogDismissListener(gpsDialog, 1))
            gpsDialog
        } else {
            super.buildDialog(which)
        }
    }

    /**
     * Android 6.0 以上需要请求地理定位权限
     */
    fun requestBluetoothAndLocation(): Boolean {
        // Returns true only when the permission is held, the adapter is enabled and
        // checkLocationEnabled returns true.
        return if (EvernoteUtils.hasNearbyPermission()) {
            // A null default adapter gives null, which is not equal to true, so a device with no
            // adapter gets the same 7276 prompt as one with Bluetooth turned off.
            if (BluetoothAdapter.getDefaultAdapter()?.isEnabled == true) {
                // The result of the location check becomes the method's result.
                checkLocationEnabled()
            } else {
                // 请求开启蓝牙
                betterShowDialog(7276)
                false
            }
        } else {
            if (this.shouldShowPermissionRationale()) {
                this.showPermissionDialogLight()
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                // The location permission is requested directly only below Android 12. From
                // Android 12 on, the same showPermissionDialogLight call as above is made.
                PermissionHelper.getInstance().requestPermission(Permission.LOCATION, this)
            } else {
                this.showPermissionDialogLight()
            }
            // On the permission path the method always returns false, and the flow continues in
            // onRequestPermissionsResult once the user answers.
            false
        }
    }

    /**
     * Android 6.0 及以上版本系统的定位使能检测
     */
    private fun checkLocationEnabled(): Boolean {
        // Below API 23 no checks run and the method returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // When location feature access is granted, the method returns true without checking
            // GPS.
            if (AccountUtils.features().checkFeatureAccess(
                    FeatureGate.FeatureType.LOCATION, account
                )
            ) {

                //有权限往下执行
            } else {
                // The GPS prompt appears only when the location feature is not granted and isGpsEnabled
                // is false.
                if (!EvernoteUtils.isGpsEnabled) {
                    //提示需要定位。
                    betterShowDialog(7280)
                    return false
                }
            }
        }
        // Reached when the API level is below 23, when access is granted, or when GPS is already
        // on.
        return true
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // This runs after super.onBackPressed. If the fragment was never created, only the
        // superclass handling runs.
        fragment?.stopScanAndFinish()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // When isPermissionDenied is true, Android versions below 12 show a dialog leading to system settings,
        // and later versions call showPermissionDialogLight.
        if (EvernoteUtils.isPermissionDenied(permissions, grantResults)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                //提示权限被禁用了。
                val msgDialog = AlertDialog.Builder(this).setMessage(
                    R.string.cyrilin_location_goto_setting
                ).setPositiveButton(
                    R.string.yes,
                    // 打开系统设置
                    DialogClickHandler(
                        this, 2
                    )
                ).setNegativeButton(R.string.cancel, DismissClickListener2).create()
                // This dialog is shown directly, not by id, so buildDialog does not build it.
                msgDialog.show()
            } else {
                this.showPermissionDialogLight()
            }
        } else {
            // On grant, the location check may show the 7280 prompt. Its Boolean result is not
            // used here.
            checkLocationEnabled()
        }
    }

    override fun isPinLockable(): Boolean {
        // Returns false on every call.
        return false
    }
}

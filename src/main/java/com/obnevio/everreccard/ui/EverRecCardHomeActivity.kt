/*
 * Home screen for the recording card. Its find-device button, and the companion's activate entry
 * point, run one gate before the scan page opens. The gate checks nearby or location permission
 * first, then that a Bluetooth adapter exists and is on, then that location access or GPS is
 * available. Each failed step shows a prompt and stops the gate. Prompts are raised by id through
 * betterShowDialog, and buildDialog builds the dialog for that id; the permission callback reacts
 * to the request's outcome.
 */
package com.obnevio.everreccard.ui

import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.clj.fastble.utils.EvernoteUtils
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionHelper
import com.evernote.payment.unpaid.ServiceClickListener
import com.evernote.ui.EvernoteActivity
import com.evernote.ui.gallery.GalleryUtils
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.util.AccountUtils
import com.evernote.util.FeatureGate
import com.obnevio.R
import com.obnevio.databinding.ActivityEverreccardHomeBinding
import com.obnevio.calrazo.ui.upgrade.UpgradeMultiClickListener
import com.obnevio.utils.ActivityUtils
import com.clj.fastble.utils.EvernoteUtils.shouldShowPermissionRationale
import com.clj.fastble.utils.EvernoteUtils.showPermissionDialogLight

class EverRecCardHomeActivity : EvernoteActivity() {

    private lateinit var binding: ActivityEverreccardHomeBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must be inflated before setContentView and before the listeners below touch
        // its views.
        binding = ActivityEverreccardHomeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        ActivityUtils.setStatusBarColor(this, ContextCompat.getColor(this,R.color.rec_card_bg), 0)
        binding.btnBack.setOnClickListener { finish() }
        binding.btnFindDevice.setOnClickListener { onScanClicked(it) }
        binding.tvBuyDevice.setOnClickListener(ServiceClickListener(this, 6))
    }

    private fun onBuyClicked(btnFindDevice: View) {

    }

    /**
     * Only the path with permission granted, Bluetooth on and the location check passed sets
     * isCanScan; every other path ends after showing a prompt or requesting permission.
     */
    fun onScanClicked(view: View) {
        var isCanScan = false
        if (!EvernoteUtils.hasNearbyPermission()) {
            // When a rationale is due, the light permission dialog is shown instead of a new
            // system request.
            if (this.shouldShowPermissionRationale()) {
                this.showPermissionDialogLight()
            } else {
                // Below API 31 the LOCATION permission is requested. From API 31 on, requestNearbyPermission is
                // called instead.
                if (android.os.Build.VERSION.SDK_INT < 31) {
                    PermissionHelper.getInstance().requestPermission(Permission.LOCATION, this)
                } else {
                    EvernoteUtils.requestNearbyPermission(this)
                }
            }
        } else {
            // 蓝牙没有开启
            if (BluetoothAdapter.getDefaultAdapter() == null || !BluetoothAdapter.getDefaultAdapter().isEnabled) {
                // This id must match a case in buildDialog, which builds the prompt linking to
                // Bluetooth settings.
                betterShowDialog(7276)
            } else {
                isCanScan = checkLocationAndBluetooth()
            }
        }
        if (isCanScan) {
            GalleryUtils.logEverRecCardInfo("EverRecCardScanActivity:  启动搜索页面")
            startActivity(Intent(this, EverRecCardScanActivity::class.java))
            // The home screen finishes after launching the scan page, so going back from scanning
            // does not return here.
            finish()
        }
    }

    private fun checkLocationAndBluetooth(): Boolean {
        // Below API 23 the check is skipped and scanning is allowed. Above it, the check fails
        // only when the location feature check is denied and GPS is also off.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (!AccountUtils.features().checkFeatureAccess(FeatureGate.FeatureType.LOCATION, getAccount()) && !EvernoteUtils.isGpsEnabled) {
                betterShowDialog(7280)
                return false
            }
        }
        return true
    }

    override fun buildDialog(id: Int): Dialog? {
        when (id) {
            7276 -> {
                return ENAlertDialogBuilder(this, R.style.ThemeOverlay_Evernote_Dialog_Alert_Marker).setView(R.layout.cyrilin_open_ble_force_light_text)
                    .setPositiveButton(R.string.settings) { dialog, _ ->
                        run {
                            val intent = Intent(Settings.ACTION_BLUETOOTH_SETTINGS)
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            // resolveActivity avoids ActivityNotFoundException on devices with no
                            // Bluetooth settings screen; in that case the button does nothing.
                            if (intent.resolveActivity(packageManager) != null) {
                                startActivity(intent)
                            }
                        }
                    }.setNegativeButton(R.string.cancel, HomeDismissListener).create()
            }

            7280 -> {
                val v = LayoutInflater.from(this).inflate(R.layout.cyrilin_enable_gps_dialog, null, false)
                // The layout's two buttons receive the built dialog, so the dialog is created
                // before their listeners are attached.
                val alertDialog = ENAlertDialogBuilder(this).setView(v).setCancelable(true).create()
                // 开启
                v.findViewById<TextView>(R.id.everscan_open_gps_tv).setOnClickListener(MultiActionClickListener( alertDialog, this,0))
                // 取消
                v.findViewById<TextView>(R.id.everscan_cancel_tv).setOnClickListener(DialogButtonClickListener(alertDialog, 0))
                return alertDialog
            }
            else -> return super.buildDialog(id)
        }
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // On denial below API 31, a non-cancelable dialog offers to go to settings; from API 31
        // on, the light permission dialog is shown instead.
        if (EvernoteUtils.isPermissionDenied(permissions, grantResults)) {
            if (android.os.Build.VERSION.SDK_INT < 31) {
                val dialog = android.app.AlertDialog.Builder(this)
                    .setMessage(R.string.everreccard_location_goto_setting)
                    .setCancelable(false).setPositiveButton(R.string.yes, UpgradeMultiClickListener(this, 1))
                    .setNegativeButton(R.string.cancel, HomeDialogDismissListener)
                    .create()
                dialog.show()
            } else {
                this.showPermissionDialogLight()
            }
        } else {
            // On grant only the location check runs, and it may show the GPS prompt. The scan page
            // is not opened here, so the user must tap find device again.
            checkLocationAndBluetooth()
        }
    }

    companion object {
        /** The activate click: looks for the card to activate, as the find-device button does. */
        @JvmStatic
        fun onActivateClick(activity: EverRecCardHomeActivity, view: View) = activity.onScanClicked(view)
    }
}

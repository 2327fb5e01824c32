/*
 * Dispatches a view click to one of sixteen handlers chosen by the action code fixed at
 * construction, and casts target to the type that handler expects. Codes 0 through 14 each name a
 * specific class, and any other code treats target as a PopupWindow and dismisses it. A mismatched
 * target and action pair fails with a ClassCastException when the button is clicked, not when the
 * listener is built. Most branches forward the clicked view to an instance or static handler on
 * the target, while codes 3, 8 and 12 carry their own logic inline.
 */
package com.evernote.engine.gnome

import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.evernote.client.tracker.Tracker
import com.evernote.ui.long_image.watermark.WatermarkSelectorFragment
import com.evernote.util.AccountUtils
import com.evernote.util.FeatureGate
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.ai.assistant.AiAssistantWebActivity
import com.obnevio.everheadset.ui.SoldeLioCoreActivity
import com.obnevio.everheadset.ui.scan.SoldeLioScanIntroActivity
import com.obnevio.cyrilin.excerpt.fragment.EMExcerptRemoveFragment
import com.obnevio.ralverix.activity.RalveRixCoverListActivity
import com.obnevio.ralverix.connect.RalveRixScanningFragment
import com.obnevio.everscan.ui.translate.TranslateFragment
import com.obnevio.freetrial.FreeTrialPurchaseDialog2
import com.obnevio.library.MyLibraryFragment
import com.obnevio.mine.fragment.MineFragment
import com.obnevio.paywall.dialog.ABTestFeatureDialog
import com.obnevio.privatelock.ui.activity.PLForgetPasswordActivity
import com.obnevio.privatelock.ui.activity.UpdateLockPwdActivity
import com.obnevio.record.ui.RecordingActivity
import com.obnevio.ssologin.YxSsoLoginActivity
import logging3.Timber as Logger

class ActionClickListener2(val target: Any, val action: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            0 -> {
                (target as GnomeFreeTrialFragment).onCloseClicked(view)
            }
            1 -> {
                WatermarkSelectorFragment.openEditor(target as WatermarkSelectorFragment, view)
            }
            2 -> {
                AiAssistantWebActivity.onHistoryClicked(target as AiAssistantWebActivity, view)
            }
            3 -> {
                // Shadows the property with the cast value, so the block below can call activity
                // members such as packageManager and betterShowDialog directly.
                val target = target as SoldeLioScanIntroActivity

                run {
                    Tracker.trackEvent(
                        "soldelio",
                        "connect_page",
                        "scan_start",
                        null
                    )
                    // Stays false when the device lacks BLE support, so the log then reports false
                    // and the permission and launch steps below are skipped after the toast.
                    var enable = false
                    if (!target.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                        ToastUtils.show(R.string.telmero_error_ble_not_supported)
                    } else {

                        val bluetoothManager =
                            target.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
                        val bluetoothAdapter = bluetoothManager.adapter
                        // A null adapter counts as disabled, just like an adapter that is present
                        // but switched off, and both cases show dialog 6676.
                        enable = bluetoothAdapter != null && bluetoothAdapter.isEnabled

                        if (!enable) {
                            target.betterShowDialog(6676)
                        }
                    }
                    // The level check runs before the string is built, so the interpolation only
                    // happens when level 4 logging is enabled.
                    if (Logger.isLoggable(4, null)) {
                        Logger.log(4, null, null, "[SCAN_PEN] - calrazo bleEnabled = $enable")
                    }

                    // Only an enabled adapter gets this far. If hasNearbyPermission() fails, requestNearbyPermission(target) runs and
                    // nothing else. Otherwise location access decides between opening the core
                    // screen and showing dialog 6677.
                    if (enable) {
                        if (!com.clj.fastble.utils.EvernoteUtils.hasNearbyPermission()) {
                            com.clj.fastble.utils.EvernoteUtils.requestNearbyPermission(target)
                        } else if (AccountUtils.features().checkFeatureAccess(FeatureGate.FeatureType.LOCATION, target.account)) {
                            target.startActivity(Intent(target, SoldeLioCoreActivity::class.java))
                        } else {
                            target.betterShowDialog(6677)
                        }
                    }
                }
            }
            4 -> {
                (target as EMExcerptRemoveFragment).onItemActionClick(view)
            }
            5 -> {
                (target as RalveRixCoverListActivity)

                target.finish()
            }
            6 -> {
                RalveRixScanningFragment.onStartScanClick(target as RalveRixScanningFragment, view)
            }
            7 -> {
                TranslateFragment.onTranscribeClick(target as TranslateFragment, view)
            }
            8 -> {
                (target as FreeTrialPurchaseDialog2)

                // A visible terms text means the dialog is in detail mode. A click there restores
                // the purchase group and the total title, and hides the terms, instead of closing
                // the dialog.
                var isDetailMode = target.findViewById<TextView>(R.id.tv_auto_terms_content).visibility == View.VISIBLE

                if (isDetailMode) {
                    target.findViewById<Group>(R.id.trial_purchase_group).visibility = View.VISIBLE
                    target.findViewById<TextView>(R.id.tv_auto_terms_content).visibility = View.GONE
                    target.findViewById<TextView>(R.id.trial_purchase_title).text = target.context.getString(
                        R.string.free_trial_purchase_total)
                } else {
                    // Outside detail mode the same click closes the dialog.
                    target.dismiss()
                }
            }
            9 -> {
                MyLibraryFragment.onSearchClick(target as MyLibraryFragment, view)
            }
            10 -> {
                MineFragment.onPersonalItemClick(target as MineFragment, view)
            }
            11 -> {
                (target as ABTestFeatureDialog)

                target.dismissAllowingStateLoss()
            }
            12 -> {
                (target as UpdateLockPwdActivity)

                Tracker.trackEvent(
                    "privacy_lock",
                    "click",
                    "forget_password",
                    null
                )
                // Starts the forget-password screen first and then finishes this one, so the
                // lock-update screen is not returned to by back navigation.
                target.startActivity(Intent(target, PLForgetPasswordActivity::class.java))
                target.finish()
            }
            13 -> {
                RecordingActivity.onSecondaryActionClicked(target as RecordingActivity, view)
            }
            14 -> {
                (target as YxSsoLoginActivity).onBackClick(view)
            }
            else -> {
                (target as PopupWindow).dismiss()
            }
        }
    }
}

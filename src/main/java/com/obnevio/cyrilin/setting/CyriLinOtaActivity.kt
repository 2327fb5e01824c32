/*
 * Shows the connected marker's firmware version and lets the user check for a firmware upgrade.
 * The version comes from the shared CyriLinDeviceInfo view model. If it is empty, the version is
 * requested in a coroutine, and an observer writes each later value into the text view. Tapping
 * the check area passes several guards, then asks CyriLinOtaExt.isUpdateAvailable; if that says
 * yes, the circle spins while CyriLinOtaExt.checkUpgrade runs, and its callback restores the idle
 * UI. The companion's onCheckUpgradeClick sends outside taps through the same button handler.
 */
package com.obnevio.cyrilin.setting

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import com.evernote.Evernote
import com.evernote.ui.BetterFragmentActivity
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.StatusBarUtils
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.cyrilin.ble.CyriLinDeviceInfo
import com.obnevio.cyrilin.ble.MarkerCommandApi
import com.obnevio.cyrilin.scan.vm.MarkerStatusControllerComponent
import app.ble.PenType
import kotlinx.coroutines.launch
import org.koin.android.ext.android.getKoin
import ui.toolbar.ToolbarStyler

/**
 * CyriLin OTA 升级页面
 */
class CyriLinOtaActivity : BetterFragmentActivity() {

    /**
     * Resolved from Koin only on the first upgrade check, with synchronized initialization, so
     * opening the screen alone never looks up MarkerCommandApi.
     */
    private val markerCommandLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { getKoin().get<MarkerCommandApi>() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cyrilin_ota)
        StatusBarUtils.setStatusBarColor(this, Color.parseColor("#F9F9FC"))
        ToolbarStyler.setupToolbar(this, findViewById<Toolbar>(R.id.cyrilin_toolbar), R.string.cyrilin_ota_upgrade)

        /**
         * 初始化设备版本
         */
        if (CyriLinDeviceInfo.viewModel.firmwareVersion.value.isNullOrEmpty()) {
            // Only starts the request; the text is filled by the observer below once the view
            // model's value changes.
            lifecycleScope.launch {
                CyriLinDeviceInfo.getDeviceFirmwareVersion()
            }
        } else {
            findViewById<TextView>(R.id.tv_version).text =
                CyriLinDeviceInfo.viewModel.firmwareVersion.value
        }

        // Bound to this activity's lifecycle, so updates stop when it is destroyed, and a version
        // that arrives after onCreate still reaches the screen.
        CyriLinDeviceInfo.viewModel.firmwareVersion.observe(this) {
            findViewById<TextView>(R.id.tv_version).text = it
        }

        // One full turn every 1000 ms, repeated without end, with a linear interpolator for a
        // constant speed; its running state also marks a check in progress.
        val animator = ObjectAnimator.ofFloat(
            findViewById<ImageView>(R.id.cyrilin_checking_circle), "rotation", 0f, 360f
        )
        animator.duration = 1000
        animator.repeatCount = ValueAnimator.INFINITE
        animator.interpolator = LinearInterpolator()

        findViewById<ConstraintLayout>(R.id.layout_check_upgrade).setOnClickListener {
            // A running animator means a check is already under way, so repeated taps are dropped
            // instead of starting a second check.
            if (animator.isRunning) {
                return@setOnClickListener
            }
            if (!MarkerStatusControllerComponent.isMarkerConnecting()) {
                ToastUtils.show(R.string.cyrilin_ota_no_ble_connection)
                return@setOnClickListener
            }
            if (DisplayUtils.isNetworkUnreachable(Evernote.getInstance())) {
                ToastUtils.show(R.string.generic_communications_error)
                return@setOnClickListener
            }
            // A missing version becomes "", which parseVersion turns into an empty list, so the
            // current version counts as 0.0.0 and any valid config version, e.g. "1.0.5", is
            // newer. A missing pen type is treated as EVER_PEN_MARKER.
            val version = CyriLinDeviceInfo.viewModel.firmwareVersion.value ?: ""
            val type = CyriLinDeviceInfo.viewModel.penType.value ?: PenType.EVER_PEN_MARKER
            if (CyriLinOtaExt.isUpdateAvailable(version, type)) {
                findViewById<ImageView>(R.id.cyrilin_checking_circle).setVisibility(View.VISIBLE)
                animator.start()
                findViewById<TextView>(R.id.tv_action_connect).setText(R.string.cyrilin_ota_checking)
                // The callback's Boolean is ignored; success or failure both hide the circle, stop
                // the spin and restore the button text.
                CyriLinOtaExt.checkUpgrade(
                    this@CyriLinOtaActivity,
                    markerCommandLazy.value
                ) {
                    findViewById<ImageView>(R.id.cyrilin_checking_circle).setVisibility(View.GONE)
                    animator.cancel()
                    findViewById<TextView>(R.id.tv_action_connect).setText(R.string.cyrilin_check_upgrade)
                };
            } else {
                ToastUtils.show(R.string.cyrilin_ota_already_in_latest)
            }
        }
    }

    override fun isPinLockable(): Boolean {
        return false
    }

    companion object {
        const val INITIAL_STATE = 0

        /**
         * A check-upgrade tap from outside the screen's own button: it goes through that button's
         * handler, which owns the checking animation, so both paths check the same way.
         */
        @JvmStatic
        fun onCheckUpgradeClick(animator: ObjectAnimator, activity: CyriLinOtaActivity, view: View?) {
            // The animator passed in by the caller is checked here; performClick then runs the
            // button handler, which repeats its own animator, connection and network checks.
            if (animator.isRunning) {
                return
            }
            activity.findViewById<View>(R.id.layout_check_upgrade).performClick()
        }
    }
}

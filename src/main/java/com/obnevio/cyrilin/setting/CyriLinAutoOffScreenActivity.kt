/*
 * Screen for choosing one of three auto screen-off values, 30, 60 and 180, tied to views tv_30s,
 * tv_60s and tv_180s. The chosen one is marked with a check icon. The highlight follows the view
 * model's energySaverTime LiveData and falls back to the cached device's value on null. When that
 * LiveData is empty at start, autoScreenOffCoroutine is launched. A tap on any option goes through
 * one listener, which either shows a toast or launches autoOffScreenSelectCoroutine with the
 * tapped view.
 */
package com.obnevio.cyrilin.setting

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.evernote.ui.BetterFragmentActivity
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.cyrilin.ble.BleDeviceCache
import com.obnevio.cyrilin.ble.CyriLinDeviceInfo
import com.obnevio.cyrilin.scan.vm.MarkerStatusControllerComponent
import kotlinx.coroutines.launch
import ui.toolbar.ToolbarStyler

class CyriLinAutoOffScreenActivity : BetterFragmentActivity() {

    /**
     * Each option matches by exact equality, so null or any other value, such as 90, leaves all
     * three unchecked.
     */
    private fun updateOptionHighlights(time: Long?) {
        findViewById<TextView>(R.id.tv_30s).setOptionChecked(time == 30L)
        findViewById<TextView>(R.id.tv_60s).setOptionChecked(time == 60L)
        findViewById<TextView>(R.id.tv_180s).setOptionChecked(time == 180L)
    }

    private fun TextView.setOptionChecked(checked: Boolean) {
        // Resource id 0 clears the right-hand drawable, so unchecked options show no icon.
        val iconRes = if (checked) com.obnevio.R.drawable.ic_cyrilin_setting_selected else 0
        this.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconRes, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.obnevio.R.layout.activity_cyrilin_auto_off_screen)
        val toolbar = findViewById<Toolbar>(com.obnevio.R.id.cyrilin_toolbar)
        ToolbarStyler.setupToolbar(this, toolbar, com.obnevio.R.string.cyrilin_auto_lock)
        val observer = Observer<Long?> { value ->
            // without an emitted value, fall back to the cached device info
            val time = value ?: BleDeviceCache.getCurrentDevice().autoScreenOffTime
            updateOptionHighlights(time)
        }
        // This value is read once, only to choose between launching the coroutine and drawing now.
        // Later changes arrive through the observer.
        val time = CyriLinDeviceInfo.viewModel.energySaverTime.value
        if (time == null) {
            // no value yet
            lifecycleScope.launch {
                autoScreenOffCoroutine()
            }
        } else {
            // a value is already present, show it
            updateOptionHighlights(time)
        }
        // Once the activity is started, the observer also gets the current value if one was set,
        // so the highlight may be applied again here.
        CyriLinDeviceInfo.viewModel.energySaverTime.observe(this, observer)
        val clickListener = View.OnClickListener { view ->
            if (!MarkerStatusControllerComponent.isMarkerConnecting()) {
                ToastUtils.show(com.obnevio.R.string.everamrker_setting_connect_first)
            } else {
                // Because it runs in lifecycleScope, the coroutine is cancelled when the activity
                // is destroyed. The clicked view is passed along.
                this@CyriLinAutoOffScreenActivity.lifecycleScope.launch {
                    autoOffScreenSelectCoroutine(view, this@CyriLinAutoOffScreenActivity)
                }
            }
        }
        // One listener serves all three options. The clicked view is the only thing that differs
        // between them.
        findViewById<TextView>(com.obnevio.R.id.tv_30s).setOnClickListener(clickListener)
        findViewById<TextView>(com.obnevio.R.id.tv_60s).setOnClickListener(clickListener)
        findViewById<TextView>(com.obnevio.R.id.tv_180s).setOnClickListener(clickListener)
    }

    override fun isPinLockable(): Boolean = false

    companion object {
        /** What the shared listener of the three options does: sets the chosen time once the marker is connected. */
        @JvmStatic
        fun onAutoOffOptionClicked(activity: CyriLinAutoOffScreenActivity, view: View) {
            if (!MarkerStatusControllerComponent.isMarkerConnecting()) {
                ToastUtils.show(com.obnevio.R.string.everamrker_setting_connect_first)
            } else {
                activity.lifecycleScope.launch {
                    autoOffScreenSelectCoroutine(view, activity)
                }
            }
        }
    }
}

/*
 * Lets the user choose right-hand or left-hand mode for the connected marker, and puts a check
 * drawable on the active one of two text rows. The state comes from the shared leftHandMode
 * LiveData. onCreate paints it at once when it is already known, or launches InitLRHandModeAction
 * when it is null, and an observer repaints on each later change. Taps on either row go through
 * onHandClick, which only proceeds while MarkerStatusControllerComponent reports a connection, and
 * then passes the tapped view to HandSelectionAction.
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
import ui.toolbar.ToolbarStyler.setupToolbar

class CyriLinHandAdjustActivity : BetterFragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cyrilin_hand_adjust)
        setupToolbar(
            this, findViewById<Toolbar>(R.id.cyrilin_toolbar),
            R.string.cyrilin_switch_hand
        )
        // One listener serves both rows, so HandSelectionAction receives whichever row was tapped.
        val handListener = View.OnClickListener { clickedView ->
            onHandClick(clickedView)
        }
        findViewById<TextView>(R.id.tv_right_hand).setOnClickListener(handListener)
        findViewById<TextView>(R.id.tv_left_hand).setOnClickListener(handListener)
        val leftHandMode = CyriLinDeviceInfo.viewModel.leftHandMode.value
        if (leftHandMode == null) {
            lifecycleScope.launch {
                InitLRHandModeAction()()
            }
        } else {
            // Exactly one row gets the check: the right row when leftHandMode is false, the left
            // row when it is true.
            updateHandIcon(findViewById(R.id.tv_right_hand), !leftHandMode)
            updateHandIcon(findViewById(R.id.tv_left_hand), leftHandMode)
        }

        // Because LiveData hands an observer its latest value on start, a value that is already
        // known can be painted a second time here, which gives the same result.
        CyriLinDeviceInfo.viewModel.leftHandMode.observe(
            this,
            Observer { leftHandModeValue ->
                onLeftHandModeChanged(leftHandModeValue)
            }
        )
    }

    internal fun onHandClick(view: View) {
        if (!MarkerStatusControllerComponent.isMarkerConnecting()) {
            ToastUtils.show(R.string.everamrker_setting_connect_first)
            return
        }
        lifecycleScope.launch {
            HandSelectionAction(view, this@CyriLinHandAdjustActivity)()
        }
    }

    private fun onLeftHandModeChanged(leftHandModeValue: Boolean?) {
        // A null value falls back to the cached current device's flag instead of clearing both
        // checks.
        val leftHandMode = leftHandModeValue ?: BleDeviceCache.getCurrentDevice().leftHandMode
        updateHandIcon(findViewById(R.id.tv_right_hand), !leftHandMode)
        updateHandIcon(findViewById(R.id.tv_left_hand), leftHandMode)
    }

    private fun updateHandIcon(view: TextView, enabled: Boolean?) {
        // Only the end drawable slot is used, and any value other than true, including null,
        // removes the check.
        view.setCompoundDrawablesWithIntrinsicBounds(
            0, 0,
            if (enabled == true) R.drawable.ic_cyrilin_setting_selected else 0, 0
        )
    }

    override fun isPinLockable(): Boolean {
        return false
    }
}

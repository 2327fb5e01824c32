/*
 * Shows the marker's MAC, name and type from CyriLinDeviceInfo.viewModel and lets the user rename
 * it. onCreate fills each field that already has a value, or launches a coroutine to load it. In
 * both cases it observes the LiveData, so later values still reach the screen. The name field
 * starts read-only; onEditClicked unlocks it only while a marker is connecting, and setEditable
 * switches focusability and the edit icon together.
 */
package com.obnevio.cyrilin.setting

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import com.evernote.util.KeyboardUtils
import com.evernote.task.ui.activity.ButtonClickRouter
import com.evernote.ui.BetterFragmentActivity
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.cyrilin.ble.CyriLinDeviceInfo
import com.obnevio.cyrilin.ble.model.CyriLinDeviceInfoEntity
import com.obnevio.cyrilin.excerpt.fragment.DeviceInfoObserver
import com.obnevio.cyrilin.excerpt.fragment.ObserverDispatcher
import com.obnevio.cyrilin.net.CyriLinNetRepository
import com.obnevio.cyrilin.note.activity.ChangeObserver
import com.obnevio.cyrilin.scan.vm.MarkerStatusControllerComponent
import kotlinx.coroutines.launch
import app.ble.PenType
import ui.toolbar.ToolbarStyler

class CyriLinDeviceInfoActivity : BetterFragmentActivity() {
    /**
     * Without a connection only a toast is shown. Otherwise the field becomes editable, takes
     * focus, puts the cursor after the last character ("Marker1" gives position 7) and opens the
     * keyboard.
     */
    fun onEditClicked(view: View) {
        if (!MarkerStatusControllerComponent.isMarkerConnecting()) {
            ToastUtils.show(R.string.everamrker_setting_connect_first)
            return
        }
        setEditable(true)
        findViewById<EditText>(R.id.et_device_info).requestFocus()
        findViewById<EditText>(R.id.et_device_info).setSelection(findViewById<EditText>(R.id.et_device_info).text.toString().length)
        KeyboardUtils.showKeyboard(this, findViewById<EditText>(R.id.et_device_info))
    }

    /**
     * Hiding iv_edit while editing keeps the edit action from being started again; false restores
     * the icon and blocks focus, so the field cannot be typed in.
     */
    internal fun setEditable(editable: Boolean) {
        findViewById<EditText>(R.id.et_device_info).isFocusable = editable
        findViewById<EditText>(R.id.et_device_info).isFocusableInTouchMode = editable
        findViewById<ImageView>(R.id.iv_edit).visibility = if (editable) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    /**
     * NONE lazy: the dialog is built on first use without locking, so that use must stay on one
     * thread.
     */
    private val progressDialogLazy = lazy(LazyThreadSafetyMode.NONE) {
        buildProgressDialog(getString(R.string.loading), false)
    }

    internal val progressDialog by progressDialogLazy

    /**
     * The client is also created lazily without locking, on first access to apiClient.
     */
    private val apiClientLazy = lazy(LazyThreadSafetyMode.NONE) { CyriLinNetRepository() }

    val apiClient by apiClientLazy

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cyrilin_device_info)
        val toolbar: Toolbar = findViewById(R.id.cyrilin_toolbar)
        ToolbarStyler.setupToolbar(this, toolbar, R.string.cyrilin_device_info)
        // Read-only before the editor listener is attached, so the name cannot change until
        // onEditClicked.
        setEditable(false)
        findViewById<EditText>(R.id.et_device_info).setOnEditorActionListener(DeviceNameEditorActionListener(this))
        findViewById<ImageView>(R.id.iv_edit)
            .setOnClickListener(ButtonClickRouter(this, 7))
        // A null or empty MAC triggers a load; a known one is shown with the "MAC:" prefix. The
        // observer is attached either way.
        val macValue = CyriLinDeviceInfo.viewModel.mac.value
        if (macValue.isNullOrEmpty()) {
            lifecycleScope.launch {
                initMacCoroutine()
            }
        } else {
            findViewById<TextView>(R.id.tv_device_mac).text = "MAC:" + (
                    CyriLinDeviceInfo.viewModel.mac.value ?: ""
                    )
        }
        CyriLinDeviceInfo.viewModel.mac
            .observe(this, DeviceInfoObserver(this, 2))
        val nameValue = CyriLinDeviceInfo.viewModel.deviceName.value
        // An empty name is treated as not loaded, the same as null.
        if (nameValue.isNullOrEmpty()) {
            lifecycleScope.launch {
                initDeviceNameCoroutine()
            }
        } else {
            findViewById<EditText>(R.id.et_device_info).setText(nameValue)
        }
        CyriLinDeviceInfo.viewModel.deviceName
            .observe(this, ChangeObserver(this, 1))
        val typeValue = CyriLinDeviceInfo.viewModel.penType.value
        // UNKNOWN counts as not loaded, like null, so the type is fetched again.
        if (typeValue == null || typeValue == PenType.UNKNOWN) {
            lifecycleScope.launch {
                initMarkerTypeCoroutine()
            }
        } else {
            findViewById<TextView>(R.id.tv_device_type).text =
                CyriLinDeviceInfoEntity.getDeviceTypeName(typeValue)
        }
        CyriLinDeviceInfo.viewModel.penType
            .observe(this, ObserverDispatcher(this, 1))
    }

    override fun isPinLockable(): Boolean = false

    companion object {
        const val NO_FLAGS = 0
    }
}

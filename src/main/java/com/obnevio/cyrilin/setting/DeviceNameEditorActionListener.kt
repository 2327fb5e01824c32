/*
 * Handles the keyboard's done or Enter action on the device name field. It stops with a toast
 * unless MarkerStatusControllerComponent.isMarkerConnecting() is true. It then checks the trimmed
 * name and, if valid, launches SetMarkerDeviceNameAction on the main thread.
 */
package com.obnevio.cyrilin.setting

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.cyrilin.ble.CyriLinDeviceInfo
import com.obnevio.cyrilin.scan.vm.MarkerStatusControllerComponent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 *@Description: 设备名输入键盘点击回调
 */
class DeviceNameEditorActionListener(
    private val activity: CyriLinDeviceInfoActivity
) : TextView.OnEditorActionListener {
    override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // A hardware key event counts only on key-down, so the matching key-up gives false and is
        // not handled twice.
        val doneParam1 = event != null && event.action == KeyEvent.ACTION_DOWN &&
                (event.keyCode == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE)
        // IME done actions often arrive with no KeyEvent at all.
        val doneParam2 = event == null && actionId == EditorInfo.IME_ACTION_DONE
        val actionDone = doneParam1 || doneParam2
        if (actionDone) {

            // Returns true so the action is still consumed even though nothing is sent.
            if (!MarkerStatusControllerComponent.isMarkerConnecting()) {ToastUtils.show(R.string.everamrker_setting_connect_first); return  true}
            val deviceName = activity.findViewById<EditText>(R.id.et_device_info).text.toString().trim()
            // the length limit applies to the name's UTF-8 bytes, as the marker stores them
            val length = deviceName.toByteArray(Charsets.UTF_8).size
            if (deviceName.isEmpty()) {
                Toast.makeText(activity, R.string.cyrilin_rename_too_short, Toast.LENGTH_SHORT).show()
            } else if (length > 32) {
                Toast.makeText(activity, R.string.cyrilin_rename_too_long, Toast.LENGTH_SHORT).show()
            } else {
                // A null or empty current name in the view model blocks the rename with an error
                // toast.
                if (CyriLinDeviceInfo.viewModel.deviceName.value.isNullOrEmpty()) {
                    Toast.makeText(activity, R.string.everamrker_operate_error, Toast.LENGTH_SHORT).show()
                } else {
                    // lifecycleScope cancels the launch if the activity is destroyed.
                    activity.lifecycleScope.launch(Dispatchers.Main) {
                        SetMarkerDeviceNameAction(activity)()
                    }
                }

            }

        }
        // Every done action is consumed, even when it fails a check; other actions return false
        // and go to the system.
        return actionDone
    }
}

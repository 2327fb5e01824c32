/*
 * Renames the marker from the device-info screen: the trimmed text goes to the server first, and
 * only a successful server reply lets it be written to the device. Success ends editing and hides
 * the keyboard; either failure shows an error toast.
 */
package com.obnevio.cyrilin.setting

import android.widget.EditText
import android.widget.Toast
import com.evernote.util.KeyboardUtils
import com.obnevio.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 修改马克笔名称
 */
internal class SetMarkerDeviceNameAction(private val activity: CyriLinDeviceInfoActivity) {

    suspend operator fun invoke() {
        activity.progressDialog.show()
        try {
        val newName = activity.findViewById<EditText>(R.id.et_device_info).text.toString().trim()
        val renameResponse = withContext(Dispatchers.IO) {
            RenameRequest(activity, newName).invoke()
        }
        // A null response counts as a failed rename.
        if (renameResponse?.isSuccess == true) {
            val saveDeviceResult = withContext(Dispatchers.IO) {
                SaveDeviceNameTask(newName).invoke()
            }
            if (saveDeviceResult) {
                activity.setEditable(false)
                KeyboardUtils.hideKeyboard(activity, activity.findViewById<EditText>(R.id.et_device_info))
            } else {
                Toast.makeText(activity, R.string.everamrker_operate_error, Toast.LENGTH_SHORT).show()
            }
        } else {
            Toast.makeText(activity, R.string.everamrker_operate_error, Toast.LENGTH_SHORT).show()
        }
        } finally {
            // This sits in finally so the dialog is hidden even if a request throws.
            activity.progressDialog.hide()
        }
    }
}

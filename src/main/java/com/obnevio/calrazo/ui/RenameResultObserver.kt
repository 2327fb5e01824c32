/*
 * Applies the outcome of renaming the pen to the name given at construction. On true, the name is
 * shown in the ever_pin_name view, saved on the stored device and persisted, followed by a success
 * toast; on false only a failure toast appears.
 */
package com.obnevio.calrazo.ui

import android.widget.TextView
import androidx.lifecycle.Observer
import app.calrazo.store.DeviceStore
import com.evernote.util.ToastUtils
import com.obnevio.R

/**
 * observe the rename result and set new name to display
 */
internal class RenameResultObserver<T>(private val fragment: CalraZoAudioListFragment, private val name: String) : Observer<Any> {
    override fun onChanged(it: Any) {
        val result = it as Boolean
        if (result) {
            fragment.requireView().findViewById<TextView>(R.id.ever_pin_name).text = name
            DeviceStore.instance!!.getDevice().equipmentName = name
            DeviceStore.instance!!.persistDevice()
            ToastUtils.show(R.string.calrazo_rename_pen_success)
        } else {
            ToastUtils.show(R.string.calrazo_rename_pen_fail)
        }
    }

}

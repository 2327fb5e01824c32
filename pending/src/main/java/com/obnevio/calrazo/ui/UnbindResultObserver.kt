/*
 * Handles an unbind reply. A code outside 200 to 299 shows the message and closes the menu. On
 * success the stored device is marked recycled, renamed EverREC and persisted; then, if the
 * connection state is 3, command byte 88 is sent and UnbindDismissTask runs 500 ms later,
 * otherwise the connection state is reset and the menu closes at once.
 */
package com.obnevio.calrazo.ui

import android.widget.TextView
import androidx.lifecycle.Observer
import app.calrazo.store.DeviceStore
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.calrazo.bean.UnBindRequestBean

/**
 * observe the unbind result and close the detail menu
 */
internal class UnbindResultObserver<T>(internal val detailMenu: CalraZoDetailMenu) : Observer<Any> {
    override fun onChanged(it: Any) {
        val result = it as UnBindRequestBean
        if (result.code < 200 || result.code > 299) {
            ToastUtils.show(result.msg, 1)
            detailMenu.dismiss()
        } else {
            DeviceStore.instance!!.getDevice().recycled = true
            DeviceStore.instance!!.getDevice().equipmentName = "EverREC"
            DeviceStore.instance!!.persistDevice()
            if (detailMenu.viewModel?.mConnectState == 3) {
                detailMenu.viewModel?.sendSimpleCommand(88.toByte())
                // The firmware TextView serves only as a handle for posting the delayed task.
                detailMenu.requireView().findViewById<TextView>(R.id.calrazo_firmware)
                        .postDelayed(UnbindDismissTask(this), 500)
            } else {
                detailMenu.viewModel?.resetConnectState()
                detailMenu.dismiss()
            }
        }
    }

}

/*
 * Configures a confirmation alert for unbinding a device. Confirming starts RequestUnbindCoroutine
 * for the device's MAC, and cancelling runs an empty listener.
 */
package com.obnevio.cyrilin.home.fragment

import android.content.DialogInterface
import androidx.lifecycle.lifecycleScope
import com.obnevio.R
import com.obnevio.cyrilin.ble.model.CyriLinDeviceInfoEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.jetbrains.anko.AlertBuilder

class UnbindAlertBuilder(private val fragment: CyriLinSwitchFragment, private val device: CyriLinDeviceInfoEntity) :
        (AlertBuilder<out DialogInterface>) -> Unit {

    override fun invoke(it: AlertBuilder<out DialogInterface>) {
        it.titleResource = R.string.cyrilin_unbind_tip
        it.messageResource = R.string.cyrilin_unbind_desc
        it.positiveButton(R.string.cyrilin_unbind_confirm_dialog, UnbindConfirmListener(fragment, device))
        it.negativeButton(R.string.cancel, UnbindCancelListener)
    }

    class UnbindConfirmListener(private val fragment: CyriLinSwitchFragment, private val device: CyriLinDeviceInfoEntity) :
            (DialogInterface) -> Unit {

        override fun invoke(it: DialogInterface) {
            val deleteMac = device.mac
            // Running in lifecycleScope means the unbind work is cancelled when the fragment's
            // lifecycle is destroyed, and the Main dispatcher lets it update views directly.
            fragment.lifecycleScope.launch(Dispatchers.Main) {
                RequestUnbindCoroutine(fragment, deleteMac, device).run()
            }
        }
    }

    object UnbindCancelListener : (DialogInterface) -> Unit {

        override fun invoke(it: DialogInterface) {
        }
    }
}

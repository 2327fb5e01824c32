/*
 * Unbinds a device from the account and then from the phone. run shows a loading indicator and
 * sends the unbind request on the IO dispatcher. If there is no response or it is unsuccessful, it
 * shows a failure toast and stops. On success, a connected marker gets its default name, a factory
 * data reset and a disconnect. Then the device is removed from the cache, the device view model is
 * reset, a delete event is posted and the switch list is refreshed.
 */
package com.obnevio.cyrilin.home.fragment

import com.obnevio.rxbus.RxBus as EventDispatcher
import com.evernote.util.AccountUtils
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.cyrilin.ble.BleDeviceCache
import com.obnevio.cyrilin.ble.CyriLinDeviceInfo
import com.obnevio.cyrilin.ble.MarkerBleManager
import com.obnevio.cyrilin.ble.model.CyriLinDeviceInfoEntity
import com.obnevio.cyrilin.scan.vm.MarkerStatusControllerComponent
import com.obnevio.cyrilin.setting.CyriLinDeleteEvent
import fragmentdialog.dismissFragmentLoading
import fragmentdialog.showLoading
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.clj.fastble.utils.EvernoteUtils.logDebug

class RequestUnbindCoroutine(
        private val fragment: CyriLinSwitchFragment,
        private val mac: String,
        private val device: CyriLinDeviceInfoEntity
) {

    suspend fun run() {
        fragment.showLoading(false)
        val response = withContext(Dispatchers.IO) {
            UnbindRequestCoroutine(fragment, mac).run()
        }
        ("requestUnbind mac:$mac response=$response").logDebug()
        if (response == null || !response.isSuccess()) {
            ToastUtils.show(R.string.cyrilin_delete_failed)
            fragment.dismissFragmentLoading
            return
        }
        // Device writes happen only while the marker reports a connection, and both come before
        // disconnectByMac.
        if (MarkerStatusControllerComponent.isMarkerConnecting()) {
            withContext(Dispatchers.IO) {
                CyriLinDeviceInfo.setMarkerDeviceName(CyriLinDeviceInfoEntity.getDefaultName(device.isMarkerPlus))
            }
            withContext(Dispatchers.IO) {
                CyriLinDeviceInfo.factoryDataReset()
            }

            MarkerBleManager.disconnectByMac(mac)
        }
        BleDeviceCache.removeDevice(mac, "unbind in switch fragment")
        ToastUtils.show(R.string.cyrilin_delete_success)
        CyriLinDeviceInfo.viewModel.reset()
        EventDispatcher.getDefault().post(CyriLinDeleteEvent(mac))
        fragment.updateDeviceList()
        fragment.dismissFragmentLoading
    }

    class UnbindRequestCoroutine(private val fragment: CyriLinSwitchFragment, private val mac: String) {

        /**
         * Authenticates with the current account's token; the !! assertion throws if that token is
         * null.
         */
        suspend fun run() = fragment.netClient.requestUnbind(AccountUtils.accountManager().account.authToken!!, mac)
    }
}

/*
 * Reacts to a Bluetooth profile proxy connecting by checking whether the target device is among
 * the proxy's connected devices and, if it is, posting a bind request to a remote service. The
 * reply decides whether the device's address is saved and a GATT connection started, or a failure
 * dialog or toast is shown. onServiceConnected stores the proxy's connected devices in
 * SoldeLioManager, then matches them against the target device's address; with no proxy, no
 * connected devices or no match, the fragment's connect tip is shown instead. The fragment's
 * rotation flag is set when binding starts and cleared on every failure branch.
 */
package com.obnevio.everheadphone.ui.fragment

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothProfile
import android.text.TextUtils
import android.widget.Toast
import com.obnevio.calrazo.ui.AccountBoundDismissListener as AccountBoundListener
import com.obnevio.calrazo.ui.DeviceBoundDismissListener as GotItListener
import com.evernote.Evernote
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.everheadset.SoldeLioCommandService
import com.obnevio.everheadset.SoldeLioManager
import com.obnevio.everheadset.helper.SoldeLioHelper
import com.obnevio.calrazo.bean.BindResultBean
import com.obnevio.everscan.BindResultCode
import app.net.callback.ResponseHandler as Callback
import interceptor.AppEventBusHolder
import org.json.JSONObject
import logging3.Timber as b_2

/**
 * The device given here is the one to bind; only a proxy entry with the same address starts the
 * request.
 */
class SoldeLioProfileListener(
    private val fragment: SoldeLioScanFragment,
    private val device: BluetoothDevice
) : BluetoothProfile.ServiceListener {
    /**
     * Turns the bind reply into a BindResultBean and acts on its code: success codes hand the
     * device to the fragment's bleViewModel, and any other result clears rotation and informs the
     * user.
     */
    class SoldeLioBindCallback(
        private val fragment: SoldeLioScanFragment,
        private val device: BluetoothDevice
    ) : Callback() {
        /**
         * If the body is not valid JSON, or commonResponse is missing (the !! then throws), the
         * catch only replaces msg with the generic error. Code keeps whatever value it held before
         * the throw, so that value alone picks the branch below.
         */
        override fun onSuccess(statusCode: Int, body: String) {
            val bean: BindResultBean = BindResultBean()
            try {
                val rootObject = JSONObject(body)

                val commonResponse = rootObject.optJSONObject("commonResponse")
                // Under org.json, a missing "code" reads as 0 and a missing "msg" reads as an
                // empty string.
                bean.code = commonResponse!!.optInt("code")
                bean.msg = commonResponse.optString("msg")
                if (b_2.isLoggable(4, null)) {
                    b_2.log(
                        4,
                        null, null,
                        "[EVER_BUDS] - " + "calrazo bindCalraZo code = " + bean.code + ", msg = " + bean.msg
                    )
                }

                // The validity dates come from the root object, not from commonResponse, and are
                // saved with the address on the success branches.
                bean.activeTime = rootObject.optString("activeTime")
                bean.expireTime = rootObject.optString("expireTime")
            } catch (e: Exception) {
                bean.msg = Evernote.getAppContext().getString(
                    R.string.generic_communications_error
                )
            }
            // Device already bound: rotation is cleared, and a dialog is shown only while the
            // fragment still has a context.
            if (bean.code == BindResultCode.PEN_BINDED.id) {
                SoldeLioScanFragment.setRotation(fragment, false)
                val context = fragment.getContext()
                if (context != null) {
                    ENAlertDialogBuilder(context).setCancelable(true)
                        .setTitle(R.string.calrazo_connect_fail)
                        .setMessage(R.string.ever_pods_bind_error)
                        .setPositiveButton(
                            R.string.got_it,
                            GotItListener
                        )
                        .show()
                }
            } else if (bean.code == BindResultCode.ACCOUNT_BINDED_PIN.id) {
                // Account already bound: the same handling as above, with a different message and
                // dismiss listener.
                SoldeLioScanFragment.setRotation(fragment, false)
                val context = fragment.getContext()
                if (context != null) {
                    ENAlertDialogBuilder(context).setCancelable(true)
                        .setTitle(R.string.calrazo_connect_fail)
                        .setMessage(R.string.calrazo_tip_account_already_binded)
                        .setPositiveButton(R.string.got_it,
                            AccountBoundListener
                        )
                        .show()
                }
            } else if (bean.code == BindResultCode.MY_PEN.id) {
                // MY_PEN: stores the address, the name (or "EverREC" when the device reports none)
                // and the dates, then connects GATT before sending command 2.
                SoldeLioScanFragment.saveMacAddress(
                    fragment,
                    device.address,
                    if (device.getName() == null) "EverREC" else device.getName(),
                    bean.activeTime,
                    bean.expireTime
                )
                if (b_2.isLoggable(4, null)) {
                    b_2.log(
                        4,
                        null,
                        null,
                        "${name_EVER_BUDS}calrazo connectPen connectGatt"
                    )
                }
                fragment.bleViewModel.connectGatt(device)
                SoldeLioCommandService.sendCommand(fragment.getContext(), 2, device)
            } else if (bean.code == BindResultCode.SUCCESS.id) {
                // SUCCESS: stores the same data as MY_PEN, but sends command 2 before starting the
                // GATT connection.
                SoldeLioScanFragment.saveMacAddress(
                    fragment,
                    device.address,
                    if (device.getName() == null) "EverREC" else device.getName(),
                    bean.activeTime,
                    bean.expireTime
                )
                if (b_2.isLoggable(4, null)) {
                    b_2.log(
                        4,
                        null,
                        null,
                        "${name_EVER_BUDS}calrazo connectPen connectGatt"
                    )
                }
                SoldeLioCommandService.sendCommand(fragment.getContext(), 2, device)
                fragment.bleViewModel.connectGatt(device)
            } else {
                // Any other code shows bean.msg, which is either the server's message or the
                // generic error set by the catch.
                ToastUtils.show(bean.msg, Toast.LENGTH_LONG)
                SoldeLioScanFragment.setRotation(fragment, false)
            }
        }

        /**
         * statusCode and result are ignored; the user always sees the generic communications
         * error, and rotation is cleared.
         */
        override fun onFailure(statusCode: Int, result: String?) {
            ToastUtils.show(
                Evernote.getAppContext().getString(
                    R.string.generic_communications_error
                ),
                Toast.LENGTH_LONG
            )
            SoldeLioScanFragment.setRotation(fragment, false)
        }
    }

    /**
     * Called with the proxy for the requested profile; decides between binding the target device
     * and showing the connect tip.
     */
    override fun onServiceConnected(profile: Int, proxy: BluetoothProfile?) {
        if (b_2.isLoggable(4, null)) {
            b_2.log(
                4,
                null,
                null,
                "${name_EVER_BUDS}ProfileProxy onServiceConnected"
            )
        }
        // A null proxy clears the stored device list, so stale entries from an earlier connection
        // do not remain.
        if (proxy == null) {
            SoldeLioManager.instance.setBluetoothDevices(null)
        } else {
            SoldeLioManager.instance.setBluetoothDevices(proxy.connectedDevices)
        }
        if (proxy == null || proxy.connectedDevices.isEmpty()) {
            if (b_2.isLoggable(4, null)) {
                b_2.log(
                    4,
                    null,
                    null,
                    "${name_EVER_BUDS}ProfileProxy 无结果， 不再处理"
                )
            }
            SoldeLioScanFragment.showConnectTip(fragment)
        } else {
            if (b_2.isLoggable(4, null)) {
                b_2.log(
                    4, null, null,
                    "${name_EVER_BUDS}onServiceConnected 连接个数 " + proxy.getConnectedDevices().size
                )
            }
            // This loop only logs each connected device; matching happens in the next loop.
            for (deviceItem in proxy.connectedDevices) {
                if (b_2.isLoggable(4, null)) {
                    b_2.log(
                        4, null, null,
                        "${name_EVER_BUDS}onServiceConnected 当前已连接设备 " + deviceItem.getName() + " " + deviceItem.getAddress()
                    )
                }
            }
            // Set once a matching device has been handed to the bind step, which suppresses the
            // connect tip below.
            var flag = false
            for (deviceItem in proxy.connectedDevices) {
                if (TextUtils.equals(device.address, deviceItem.getAddress())) {
                    if (b_2.isLoggable(4, null)) {
                        b_2.log(
                            4, null, null,
                            "${name_EVER_BUDS}EverBuds 匹配上了，开始绑定  " + deviceItem.getName() + " " + deviceItem.getAddress()
                        )
                    }
                    // Rotation is turned on before the network check, so the offline path below
                    // must clear it again, which onFailure does.
                    SoldeLioScanFragment.setRotation(fragment, true)
                    // With an empty address no request is made, flag stays false, the loop goes
                    // on, and the tip is shown at the end.
                    if (!TextUtils.isEmpty(device.address)) {
                        val address = device.address
                        val name = device.getName()
                        val callback = SoldeLioBindCallback(fragment, device)
                        // When offline, onFailure is called directly with 404; it shows the error
                        // toast and clears rotation without a request being sent.
                        if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
                            callback.onFailure(
                                404,
                                Evernote.getAppContext().getString(
                                    R.string.generic_communications_error
                                )
                            )
                        } else {
                            // Request body identifying the device: its address is sent as
                            // equipmentId, along with its name and fixed type, vendor, version and
                            // info values.
                            val json = JSONObject()
                            json.put("equipmentId", address)
                            json.put("equipmentName", name)
                            json.put("type", 3)
                            json.put("vendor", "AISPEECH")
                            json.put("version", "0.0")
                            json.put("equipmentInfo", "SoldeLio")
                            if (b_2.isLoggable(4, null)) {
                                b_2.log(
                                    4, null, null,
                                    calrazo + "serviceUrl = " + SoldeLioHelper.getServiceUrl() + ", json = " + json
                                )
                            }
                            // Posts to the service URL plus the bind path with the auth token as a
                            // header; the reply arrives in SoldeLioBindCallback.
                            val request = AppEventBusHolder.getInstance().newRequest()
                            request.url(SoldeLioHelper.getServiceUrl() + "/third/equipment/bindEquipment")
                            request.addHeader("auth", SoldeLioHelper.getAuthToken())
                            request.body(json.toString())
                            request.execute(callback)
                        }
                        flag = true
                        // Only the first matching entry is bound.
                        break
                    }
                }
            }
            // Reached when no connected device matched the target address, or the match had an
            // empty address.
            if (!flag) {
                SoldeLioScanFragment.showConnectTip(fragment)
            }
        }
    }

    /**
     * The proxy went away: the stored list is cleared and the user is asked to connect again.
     */
    override fun onServiceDisconnected(profile: Int) {
        if (b_2.isLoggable(4, null)) {
            b_2.log(
                4,
                null, null, "${name_EVER_BUDS}ProfileProxy onServiceDisconnected"
            )
        }
        SoldeLioManager.instance.setBluetoothDevices(null)
        SoldeLioScanFragment.showConnectTip(fragment)
    }

    companion object {
        /**
         * Log prefixes; the bind-request log uses the PIN prefix, all other logs use the BUDS one.
         */
        private const val name_EVER_BUDS = "[EVER_BUDS] - "
        private const val calrazo = "[EVER_PIN] - "
    }
}

/*
 * Shows the screen for a failed earphone connection, whose rescan button tries to find an already
 * connected device and otherwise explains how to connect through system settings. A rescan first
 * needs the base-class Bluetooth/GPS check. It then tries the device held in the activity-scoped
 * view model, else the first bonded device whose address equals the manager's stored equipmentId,
 * else it shows the tip. reconnectDevice asks the manager for a Bluetooth profile proxy and, in
 * that asynchronous callback, looks for the same MAC among the proxy's connected devices. On a
 * match backToMinePage pops the back stack and sends a command whose form depends on which path
 * found the device; on no match the tip is shown.
 */
package com.obnevio.everheadphone.ui.fragment

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothProfile
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider

import com.evernote.Evernote
import com.evernote.client.tracker.Tracker
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.util.StringUtils
import com.obnevio.R
import com.obnevio.everheadphone.ui.fragment.base.SoldeLioBaseFragment
import com.obnevio.everheadset.SoldeLioCommandService
import com.obnevio.everheadset.SoldeLioManager
import com.obnevio.everheadset.viewmodel.SoldeLioCoreViewModel

import logging3.Timber as Logger

class SoldeLioConnectFailedFragment : SoldeLioBaseFragment() {

    /**
     * Activity-scoped, created in onCreate before onCreateView reads it, so the device it holds is
     * the one other fragments of the same activity stored.
     */
    private lateinit var bleViewModel: SoldeLioCoreViewModel

    override fun getToolbarTitle(): String {
        return getString(R.string.ever_pods_connect_text)
    }

    override fun onPrepareToolbarMenu(menu: Menu) {
        menu?.findItem(R.id.menu_search)?.isVisible = false
        menu?.findItem(R.id.ever_buds_guide)?.isVisible = false
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bleViewModel = ViewModelProvider(requireActivity()).get(SoldeLioCoreViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.soldelio_connected_fail_fragment, container, false)
        setupToolbar(view?.findViewById<View>(R.id.toolbar) as Toolbar)
        val rescanBtn = view.findViewById<TextView>(R.id.ever_pods_rescan)
        rescanBtn?.setOnClickListener {
            try {
                // When the readiness check fails the click simply ends here.
                if (!ensureBleAndGpsReady()) {
                    return@setOnClickListener
                }
                if (bleViewModel.device != null) {
                    // Flag false means a match later sends command 2 carrying this device.
                    reconnectDevice(bleViewModel.device!!, false)
                } else {
                    val bondManState = SoldeLioManager.instance.soldeLioDevice
                    val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
                    val deviceSet = bluetoothAdapter.bondedDevices
                    // A recycled manager device or no bonded devices skips straight to the tip.
                    if (!deviceSet.isNullOrEmpty() && !bondManState.recycled) {
                        deviceSet.forEach {
                            if (StringUtils.equals(it.address, bondManState.equipmentId)) {
                                // Only the first bonded device with the stored address is tried;
                                // returning here keeps the tip below from also showing, and the
                                // flag true makes a match send command 1 without the device.
                                reconnectDevice(it, true)
                                return@setOnClickListener
                            }
                        }
                    }
                    showSystemConnectTip()
                }
            } catch (e: Throwable) {
                if (Logger.isLoggable(Log.ERROR, null)) {
                    Logger.log(Log.ERROR, null, e, "[EVER_BUDS] - ever pods reconnect error! msg:${e.message}")
                }
            }
        }
        // A click listener makes the root clickable, so taps stop here instead of reaching views
        // underneath.
        view?.setOnClickListener {}
        Tracker.trackEvent("calrazo", "connect_page", "connect_fail", null)
        return view
    }



    private fun reconnectDevice(device: BluetoothDevice, showSystemTipIfNotConnected: Boolean) {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "[EVER_BUDS] - Ever pods connect fail fragment 判断是否连接系统耳机")
        }
        val macAddress = device.address
        // An empty MAC ends the attempt without a tip, so the user sees no reaction.
        if (StringUtils.isEmpty(macAddress)) {
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "[EVER_BUDS] - Ever pods connect fail reconnect macAddress is empty!")
            }
            return
        }
        SoldeLioManager.instance.requestProfileProxy(Evernote.getAppContext(), object :
            BluetoothProfile.ServiceListener{
            // Runs asynchronously, possibly after this fragment has left its activity, which is
            // why every UI step below first checks isAttachedToActivity.
            override fun onServiceConnected(profile: Int, proxy: BluetoothProfile?) {
                if (Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(Log.INFO, null, null, "[EVER_BUDS] - Ever pods fragment ProfileProxy onServiceConnected")
                }
                if (proxy != null && proxy.connectedDevices != null && proxy.connectedDevices.isNotEmpty()) {
                    var hasFind = false
                    for (newDevice in proxy.connectedDevices) {
                        // A detached fragment never matches, and the tip after the loop is skipped
                        // too, so nothing happens.
                        if (StringUtils.equals(macAddress, newDevice.address) && isAttachedToActivity()) {
                            this@SoldeLioConnectFailedFragment.backToMinePage(
                                showSystemTipIfNotConnected,
                                device
                            )
                            hasFind = true
                            break
                        }
                    }
                    if (!hasFind) {
                        if (Logger.isLoggable(Log.INFO, null)) {
                            Logger.log(Log.INFO, null, null, "[EVER_BUDS] - Ever pods connect fail fragment not find connected device!")
                        }
                        if (isAttachedToActivity()) {
                            showSystemConnectTip()
                        }
                    }
                } else {
                    if (Logger.isLoggable(Log.INFO, null)) {
                        Logger.log(Log.INFO, null, null, "[EVER_BUDS] - Ever pods connect fragment proxy is empty!")
                    }
                    if(isAttachedToActivity()) {
                        showSystemConnectTip()
                    }
                }
            }

            // Only logs; no state is reset here.
            override fun onServiceDisconnected(profile: Int) {
                if (Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(Log.INFO, null, null, "[EVER_BUDS] - Ever pods connect fail fragment ProfileProxy onServiceDisconnected")
                }
            }
        })
    }

    private fun showSystemConnectTip() {
        ENAlertDialogBuilder(context)
            .setCancelable(true)
            .setMessage(R.string.ever_buds_sys_connect_tip)
            .setPositiveButton(R.string.got_it) { _, _ -> }
            .show()
    }

    /**
     * Pops synchronously, and only when an entry exists, so this screen is gone before the command
     * is sent. True sends command 1 with the app context and no device; false sends command 2 with
     * the fragment's context and the device.
     */
    private fun backToMinePage(showSystemTipIfNotConnected: Boolean, device: BluetoothDevice) {

        if (activity != null && requireActivity().supportFragmentManager.backStackEntryCount > 0) {
            requireActivity().supportFragmentManager.popBackStackImmediate()
        }
        if (showSystemTipIfNotConnected) {
            SoldeLioCommandService.sendCommand(
                Evernote.getAppContext(),
                1,
                null
            )
        } else {
            SoldeLioCommandService.sendCommand(
                context,
                2,
                device
            )
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun setAsSupportToolbar(toolbar: Toolbar, checkHasAction: Boolean) {
        super.setAsSupportToolbar(toolbar, checkHasAction)
        // The navigation icon behaves like the system back action.
        toolbar?.setNavigationOnClickListener {
            requireActivity().onBackPressed()
        }
    }




}

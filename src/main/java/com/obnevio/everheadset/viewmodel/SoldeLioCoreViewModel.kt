package com.obnevio.everheadset.viewmodel

import android.app.Application
import android.bluetooth.BluetoothDevice
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

class SoldeLioCoreViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Created on first access; every observer and writer shares this one instance.
     */
    val stateLiveData by lazy {
        MutableLiveData<Int>()
    }

    val deviceLiveData by lazy {
        MutableLiveData<BluetoothDevice>()
    }

    private val progressLiveData by lazy {
        MutableLiveData<Int>()
    }

    /**
     * Plain fields, not LiveData: changing them notifies no observer.
     */
    var device: BluetoothDevice? = null
    var isConnected: Boolean = false

    /**
     * Selects the device a GATT connection is being made to (SoldeLioCommandService's CMD_CONNECT
     * makes it); until it reports, the device counts as not connected. A failed connect posts
     * state 10 only while a device is selected.
     */
    fun connectGatt(device: BluetoothDevice) {
        this.device = device
        isConnected = false
    }
}

package com.obnevio.ralverix.connect

import com.midera.tqlpencomm.bean.PenDot

interface PenConnectListener {
    fun onPenState(state: Int)
    fun onBluetoothChanged(open: Boolean)
    fun onError(errorCode: Int)
    fun onDeviceConnected(dot: PenDot, isSafePen: Boolean)
    fun onProgress(progress: Int)
    /**
     * dot is nullable here, unlike in onDeviceConnected, so a disconnect can arrive without a dot.
     */
    fun onDeviceDisconnected(dot: PenDot?, penAddr: String, isSafePen: Boolean)
}

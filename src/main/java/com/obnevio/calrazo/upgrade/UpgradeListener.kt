/*
 * Callbacks for FirmwareUpgrader, which calls them from its caller, its sender thread, reply
 * handling and timer.
 */
package com.obnevio.calrazo.upgrade

interface UpgradeListener {

    fun onUpgradeStart()

    fun onTransferProgress(progress: Float)

    fun onTransferComplete()

    fun onDeviceProgress(progress: Float)

    fun onDeviceUpgradeStart()

    fun onDeviceUpgradeSuccess()

    fun onError(msg: String)

    fun onFailure(msg: String)

}

/*
 * Declares the events a firmware transfer reports: host upload progress, device-side upgrade
 * progress, and end results.
 */
package calrazo.firmware.upgrade

interface FirmwareTransferCallback {
    fun onError(msg: String)
    fun onUploadProgress(progress: Float)
    fun onUpgradeSuccess()
    fun onStart()
    fun onDeviceProgress(progress: Float)
    fun onDeviceStart()
    fun onAbort(reason: String)
    fun onReceiveComplete()
}

/*
 * Suspending callback that receives a numeric state and an optional upgrade phase.
 */
package app.ble.request

interface FileTransferListener {
    suspend fun onStateChanged(state: Int, upgradeState: FileUpgradeState? = null)
}

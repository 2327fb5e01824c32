/*
 * Request carrying a syncing flag, defaulting to Command84 at normal priority; a caller may pass
 * HighPriority instead.
 */
package app.ble.request

import com.obnevio.cyrilin.ble.protocol.CommandType

data class SetMarkerSyncStatusReq(
    val isSyncing: Boolean,
    override val command: CommandType = CommandType.Command84,
    override val priority: Priority = Priority.NormalPriority,
) : BleRequest() {
    /**
     * The printed form shows only the flag and the command.
     */
    override fun toString(): String =
        "SetMarkerSyncStatusReq(isSyncing=$isSyncing, command=$command)"
}

/*
 * Request that overrides the base data property with a CyriLinBook, sent as Command60 at normal
 * priority.
 */
package app.ble.request

import com.obnevio.cyrilin.ble.protocol.CommandType
import cyrilin.model.CyriLinBook

data class SyncBookInfoReq(
    override val data: CyriLinBook,
    override val command: CommandType = CommandType.Command60,
    override val priority: Priority = Priority.NormalPriority
): BleRequest()

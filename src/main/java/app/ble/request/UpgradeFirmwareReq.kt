/*
 * Request that carries an optional firmware file and an optional transfer listener, sent as
 * Command7E.
 */
package app.ble.request

import com.obnevio.cyrilin.ble.protocol.CommandType
import java.io.File

data class UpgradeFirmwareReq(
    val firmwareFile: File?,
    val listener: FileTransferListener? = null,
    override val command: CommandType = CommandType.Command7E,
): BleRequest()

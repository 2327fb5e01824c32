/*
 * Request whose only property is Command6F; it keeps the inherited normal priority and null data.
 */
package app.ble.request

import com.obnevio.cyrilin.ble.protocol.CommandType

data class FactoryDataResetReq(
    override val command: CommandType = CommandType.Command6F,
) : BleRequest()

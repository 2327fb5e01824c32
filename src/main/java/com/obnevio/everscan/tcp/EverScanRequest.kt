/*
 * Holds one scan-pen request as a command type, a serial and a string payload, and prints it for
 * logs as {EverScanRequest ::: cmd=..., serial=..., data=...}.
 */
package com.obnevio.everscan.tcp

import com.obnevio.everscan.CommandType

data class EverScanRequest(
    val cmd: CommandType,
    val serial: Int,
    val data: String
) : TransferRequest {

    override fun toString(): String {
        val builder = StringBuilder()
        builder.append("{EverScanRequest ::: ")
        builder.append("cmd=").append(cmd)
        builder.append(", serial=").append(serial)
        builder.append(", data=").append(data)
        builder.append("}")
        return builder.toString()
    }
}

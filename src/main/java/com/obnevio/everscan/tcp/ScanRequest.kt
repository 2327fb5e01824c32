/*
 * Carries one command sent to the pen: its command type, a serial number and a string payload,
 * with value equality over all three fields.
 */
package com.obnevio.everscan.tcp

import com.obnevio.everscan.SpCommandType

class ScanRequest(val cmd: SpCommandType, val serial: Int, val data: String) : TcpConnectionMarker {
    override fun toString(): String {
        return "{EverScanRequest ::: cmd=$cmd, serial=$serial, data=$data}"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ScanRequest) return false

        if (cmd != other.cmd) return false
        if (serial != other.serial) return false
        if (data != other.data) return false

        return true
    }

    /**
     * Hashes the three fields that equals compares, so equal requests always land in the same hash
     * bucket.
     */
    override fun hashCode(): Int {
        var result = cmd.hashCode()
        result = 31 * result + serial
        result = 31 * result + data.hashCode()
        return result
    }
}

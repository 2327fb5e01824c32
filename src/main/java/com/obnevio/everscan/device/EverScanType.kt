/*
 * Scanner models; value is the integer stored as a device type and sent to the server.
 */
package com.obnevio.everscan.device

enum class EverScanType(val value: Int) {
    STD(0),
    PRO(1),
    PRO_PLUS(6);
}

/*
 * Enumerates four states: connected, disconnected, connect failed, connecting.
 */
package com.obnevio.ralverix.connect

enum class ConnectionState {
    CONNECTED, DISCONNECTED, CONNECTFAILED, CONNECTING
}

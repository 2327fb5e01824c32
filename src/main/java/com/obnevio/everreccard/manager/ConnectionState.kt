/*
 * Models a card connection as one of four states; Connecting and Error also record whether the
 * user started the attempt.
 */
package com.obnevio.everreccard.manager

import androidx.annotation.Keep

@Keep
sealed class ConnectionState {
    @Keep
    object Disconnected : ConnectionState()

    @Keep
    data class Connecting(val device: EverRecCardDevice, val isUserTriggered: Boolean) : ConnectionState()

    @Keep
    data class Connected(val device: EverRecCardDevice) : ConnectionState()

    @Keep
    data class Error(val message: String, val isUserTriggered: Boolean) : ConnectionState()

    /**
     * True only for Connected; Connecting does not count.
     */
    val isConnected: Boolean
        get() = this is Connected
}

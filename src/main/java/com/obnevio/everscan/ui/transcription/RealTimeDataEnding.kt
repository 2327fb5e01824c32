package com.obnevio.everscan.ui.transcription

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

object RealTimeDataEnding {

    enum class Command {
        CMD_FINISH,
        DATA_PACK
    }

    @Volatile
    internal var channel: Channel<Command>? = null

    fun getChannel(): Channel<Command>? = channel

    // Waits until a finish command arrives or no data comes in for 5 seconds
    suspend fun waitForEnd() {
        // A fresh rendezvous channel replaces any earlier one; before this runs, receiveData finds
        // null and drops its command; the same holds once it returns.
        val ch = Channel<Command>()
        channel = ch
        withContext(Dispatchers.Default) {
            while (true) {
                // The 5000 ms limit restarts on every loop, so each DATA_PACK extends the wait.
                val result = withTimeoutOrNull(5000) {
                    getChannel()?.receive()
                }

                if (result == Command.CMD_FINISH || null == result) {
                    break
                }
            }
        }
        if (channel === ch) channel = null
    }

    suspend fun receiveData(data: Command) {
        withContext(Dispatchers.Default) {
            getChannel()?.send(data)
        }
    }
}

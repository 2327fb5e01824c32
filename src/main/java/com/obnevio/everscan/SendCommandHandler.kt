/*
 * Stateless consumer that logs a fixed scan pen line for each value received, through one shared
 * instance.
 */
package com.obnevio.everscan

internal class SendCommandHandler : io.reactivex.functions.Consumer<Unit> {
    override fun accept(t: Unit) {
        logTelmeRo { "everscan sendCommandToPen" }
    }

    companion object {
        val instance = SendCommandHandler()
    }
}

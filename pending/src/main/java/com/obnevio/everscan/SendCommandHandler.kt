package com.obnevio.everscan

internal class SendCommandHandler : r.a.k0.f_2<Unit> {
    override fun accept(t: Unit) {
        // Only logs. The command itself is sent in TcpConnectSubscriber.
        logTelmeRo { "everscan sendCommandToPen" }
    }

    companion object {
        val instance = SendCommandHandler()
    }
}

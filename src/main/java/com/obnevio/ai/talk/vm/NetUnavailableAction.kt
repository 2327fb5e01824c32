/*
 * Default no-network callback for scopeIoLaunch, which shows the network-unavailable toast.
 */
package com.obnevio.ai.talk.vm

internal object NetUnavailableAction : () -> Unit {
    override fun invoke() {
        showNetUnavailable()
    }
}

/*
 * Gives the owner timer's request back to its listener for resubmission, then clears the timer's
 * started flag so it can be armed again.
 */
package com.obnevio.everscan.tcp

import java.util.concurrent.Callable

internal class ResourceDownloadTimeoutNotifier(
    /*
     * 资源下载超时后，调用listener重新提交该资源的下载请求
     */
    owner: ResourceDownloadTimer

) : Callable<Unit> {

    private val mOwner: ResourceDownloadTimer = owner

    override fun call() {
        mOwner.listener.submitDownloadRequest(mOwner.request)
        mOwner.started.set(false)
    }
}

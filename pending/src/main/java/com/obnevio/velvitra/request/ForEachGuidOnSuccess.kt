package com.obnevio.velvitra.request

internal class ForEachGuidOnSuccess(
    private val guids: Array<String>,
    private val manager: VelviTraManager,
) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        // The flag is ignored: every guid goes to leaveSpace, empty ones included.
        guids.forEach {
            manager.leaveSpace(it, 0)
        }
    }
}

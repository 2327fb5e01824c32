package com.obnevio.velvitra.request

internal class ForEachGuidOnSuccess(
    private val guids: Array<String>,
    private val manager: VelviTraManager,
) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        // The flag is ignored: every guid gets its space data fetched again from update count 0, empty ones included.
        guids.forEach {
            manager.requestSpaceUpdate(it, 0, null)
        }
    }
}

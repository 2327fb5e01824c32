/*
 * Keeps the guide sheet's pages in step with the device firmware version. Each emitted version
 * rebuilds the page list and passes it to the adapter on the main thread.
 */
package com.obnevio.everreccard.ui.dialog

import com.obnevio.everreccard.manager.EverRecCardManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.withContext

internal class GuideSetupCollector(private val sheet: EverRecCardGuideBottomSheet) {

    suspend fun run() {
        // Throws at once if the manager singleton was never initialised, instead of waiting for a
        // version.
        val manager = EverRecCardManager.getInstance()
            ?: throw IllegalStateException(
                "EverRecCardManager 未初始化，请先在 Application.onCreate() 中调用 EverRecCardManager.init(context)"
            )
        manager.firmwareLiveData.collectLatest { version ->
            kotlinx.coroutines.withContext(Dispatchers.Main) {
                // If the adapter is null, this version's update is skipped.
                sheet.getAdapter()?.updatePages(sheet.getGuidePages(version))
            }
        }
    }
}

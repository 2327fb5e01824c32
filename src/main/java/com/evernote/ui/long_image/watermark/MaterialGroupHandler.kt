/*
 * Reads the material ids of the first group, or an empty list when any level is missing, and
 * merges watermarks with them.
 */
package com.evernote.ui.long_image.watermark

import com.obnevio.material.vip.common.bean.MaterialGroupData

internal class MaterialGroupHandler(
    private val viewModel: WatermarkViewModel
) : (MaterialGroupData) -> Unit {

    override fun invoke(group: MaterialGroupData) {
        val ids = group.result?.groupInfo?.firstOrNull()?.materialIds ?: arrayListOf()
        WatermarkViewModel.mergeWatermarks(viewModel, ids)
    }
}

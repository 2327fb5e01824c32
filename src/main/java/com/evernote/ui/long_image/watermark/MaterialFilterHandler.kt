/*
 * Turns the fetched VIP materials into watermark items, appends them to materialList and publishes
 * that list to the view model.
 */
package com.evernote.ui.long_image.watermark

import com.obnevio.material.vip.common.bean.LargeImageWaterMark
import com.obnevio.material.vip.common.bean.MaterialVip

internal class MaterialFilterHandler(
    private val ids: ArrayList<Int>,
    private val materialList: MutableList<WatermarkItem>,
    private val viewModel: WatermarkViewModel
) : (ArrayList<MaterialVip<LargeImageWaterMark>>) -> Unit {

    override fun invoke(vipList: ArrayList<MaterialVip<LargeImageWaterMark>>) {
        val vips = arrayListOf<MaterialVip<LargeImageWaterMark>>()
        // A null entity gives a null clientType, so that entry is dropped and can never match an
        // id below.
        vipList.filterTo(vips) {
            // Only entries with client type 0 are kept.
            val clientType = it.entity?.clientType
            (clientType == 0)
        }
        val allWatermarks = vips.map { WatermarkItem(it, false) }
        // With ids, the result follows the order of ids: each id adds its first matching item,
        // unmatched ids add nothing, and duplicate ids add the item twice. For ids [7, 3] and
        // items 3, 7, 9, the list gains 7, then 3.
        if (ids.isNotEmpty()) {
            for (id in ids) {
                for (item in allWatermarks) {
                    if (id == item.vip.id) {
                        materialList.add(item)
                        break
                    }
                }
            }
        } else {
            materialList.addAll(allWatermarks)
        }
        materialList.also { viewModel.watermarkList.setValue(it) }
    }
}

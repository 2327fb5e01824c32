/*
 * Marks the empty, no-watermark choice, which always reports a user limit.
 */
package com.evernote.ui.long_image.watermark

import com.obnevio.material.vip.common.bean.LargeImageWaterMark
import com.obnevio.material.vip.common.bean.MaterialVip

/**
 * 空水印
 */
class EmptyWatermark(vip: MaterialVip<LargeImageWaterMark>, selected: Boolean) :
    WatermarkItem(vip, selected) {
    override fun hasUserLimit(): Boolean {
        return true
    }
}

/*
 * Supplies a 119.42 × 167.97 mm page and sizes a top bar at 30/512 of the page height in the
 * chosen display mode.
 */
package com.obnevio.ralverix.notebook.paper.info

import com.obnevio.ralverix.notebook.paper.util.ConvertMode
import logging3.Timber as Logger
import numeric.MathUtils

class PaperInfoLarge(coverId: Int) : PaperInfo(coverId) {

    override fun getPaperWidth() = 119.42f

    /**
     * 返回实际纸张高
     */
    override fun getPaperHeight(): Float = 167.97f

    /**
     * 计算顶部导航栏高度
     *
     * @param inScreenType 屏幕类型
     */
    fun getTopBarHeight(inScreenType: ConvertMode): Int {
        var size: FloatArray
        when (inScreenType) {
            ConvertMode.NOTEBOOK_LIST -> size = getThumbnailSize()
            ConvertMode.REAL_TIME_OR_PLAY -> size = getRealTimeSize()
            ConvertMode.PREVIEW -> size = getPreviewSize()
        }

        // 顶部栏高度按纸张高度的 30/512 计算
        val height = MathUtils.roundToInt(size[1])
        // Integer arithmetic after rounding: a 1156px page gives 30 × 1156 / 512 = 67, with 67.7
        // truncated.
        val res = 30 * height / 512
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "getTopBarHeight $res")
        }
        return res
    }
}

/*
 * Supplies a 99 × 145 mm page and derives page margins in pixels (left, top, right, bottom) as
 * fixed fractions of the page size in the chosen display mode. The alternate set mirrors left and
 * right, and both sets go through one scaling helper.
 */
package com.obnevio.ralverix.notebook.paper.info

import com.obnevio.ralverix.notebook.paper.util.ConvertMode

class PaperInfoWithMargins(coverId: Int) : PaperInfo(coverId) {

    override fun getPaperWidth() = 99f

    /**
     * 返回实际纸张高
     */
    override fun getPaperHeight(): Float = 145f


    /**
     * 根据纸张宽高*百分比，计算页边距
     * 页边距顺序：左，上，右，下
     *
     * @param screenType 屏幕类型
     * @param ds 各边距占纸张宽高的比例
     */
    private fun scaleMargins(screenType: ConvertMode, ds: DoubleArray): IntArray {
        var size: FloatArray
        when (screenType) {
            ConvertMode.REAL_TIME_OR_PLAY -> size = getRealTimeSize()
            ConvertMode.NOTEBOOK_LIST -> size = getThumbnailSize()
            ConvertMode.PREVIEW -> size = getPreviewSize()
        }

        val pageWidth = size[0]
        val pageHeight = size[1]
        val viewBox = intArrayOf(0, 0, 0, 0)
        // Widths scale left and right, heights scale top and bottom, each truncated toward zero: a
        // 900×1300 page with the standard fractions gives 32, 80, 64, 65.
        viewBox[0] = (pageWidth * ds[0]).toInt()
        viewBox[1] = (pageHeight * ds[1]).toInt()
        viewBox[2] = (pageWidth * ds[2]).toInt()
        viewBox[3] = (pageHeight * ds[3]).toInt()
        return viewBox
    }

    /**
     * 页边距顺序：左，上，右，下
     * 尺寸：99mm * 145mm
     *
     * @param screenType 屏幕类型
     */
    fun getPageMargins(screenType: ConvertMode): IntArray {
        return scaleMargins(screenType,
            doubleArrayOf(0.03571428571428571, 0.06190476190476191, 0.07142857142857142, 0.05))
    }

    /**
     * 页边距顺序：左，上，右，下
     * 尺寸：99mm * 145mm
     * 左右页边距与 getPageMargins 对调
     *
     * @param screenType 屏幕类型
     */
    fun getAlternatePageMargins(screenType: ConvertMode): IntArray {
        // These are the standard fractions with left and right swapped, so the same 900×1300 page
        // gives 64, 80, 32, 65.
        val marginArray = doubleArrayOf(0.07142857142857142, 0.06190476190476191, 0.03571428571428571, 0.05)
        return scaleMargins(screenType, marginArray)
    }
}

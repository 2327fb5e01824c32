/*
 * Supplies a 90 × 144 mm page to PaperInfo, which derives all screen sizes from it.
 */
package com.obnevio.ralverix.notebook.paper.info

class PaperInfoCompact(coverId: Int) : PaperInfo(coverId) {

    /**
     * 尺寸：90mm * 144mm
     */
    override fun getPaperWidth() = 90.toFloat()

    /**
     * 返回实际纸张高
     */
    override fun getPaperHeight(): Float =144f

}

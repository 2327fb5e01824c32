/*
 * Supplies a 66 × 99 mm page to PaperInfo's screen sizing.
 */
package com.obnevio.ralverix.notebook.paper.info

class PaperInfoSmall(coverId: Int) : PaperInfo(coverId) {

    /**
     * 尺寸：66mm * 99mm
     */
    override fun getPaperWidth() = 66f

    /**
     * 返回实际纸张高
     */
    override fun getPaperHeight(): Float = 99f
}

/*
 * Supplies a 92 × 144 mm page to PaperInfo's screen sizing.
 */
package com.obnevio.ralverix.notebook.paper.info

class PaperInfoStandard(coverId: Int) : PaperInfo(coverId) {
    override fun getPaperWidth() = 92.toFloat()

    /**
     * 返回实际纸张高
     */
    override fun getPaperHeight(): Float = 144f
}

/*
 * Supplies a 176 × 128 mm page, wider than tall, to PaperInfo's sizing.
 */
package com.obnevio.ralverix.notebook.paper.info

class PaperInfoLandscape(coverId: Int) : PaperInfo(coverId) {

    override fun getPaperWidth() = 176f

    /**
     * 返回实际纸张高
     */
    override fun getPaperHeight(): Float = 128f
}

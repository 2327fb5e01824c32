/*
 * Supplies a 188 × 138 mm page, wider than tall, to PaperInfo.
 */
package com.obnevio.ralverix.notebook.paper.info

class PaperInfoWideLandscape(coverId: Int) : PaperInfo(coverId) {

    override fun getPaperWidth() = 188f

    /**
     * 返回实际纸张高
     */
    override fun getPaperHeight(): Float = 138f
}

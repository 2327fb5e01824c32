/*
 * Sample paper layout: fixed page width and height over the PaperInfo base.
 */
package com.obnevio.ralverix.notebook.paper.info

class SampleInfo(coverId: Int) : PaperInfo(coverId) {
    override fun getPaperWidth() = 56.3f

    override fun getPaperHeight() = 116.1f
}

/*
 * Function invoked with a Context that lays out a page's drawing view by notebook type. It hides
 * both bottom corner images, then sets a margin array and a background image or color that fit the
 * cover type and page number. Last, it asks the background view to redraw.
 */
package com.obnevio.ralverix.notebook

import android.content.Context
import android.view.View
import com.obnevio.R
import com.obnevio.ralverix.connect.guide.RalveRixAssets
import com.obnevio.ralverix.notebook.paper.info.PaperInfoWithMargins
import com.obnevio.ralverix.notebook.paper.util.ConvertMode
import com.obnevio.ralverix.notebook.paper.util.PaperInfoCache
import com.obnevio.ralverix.util.CoverBookTypeChecker
import com.obnevio.ralverix.viewmodel.NotebookType

internal class PageBackgroundUpdater(
    private val view: PageDrawView,
    private val originPageNumber: Int
) : (Context) -> Unit {
    override fun invoke(runOnUiThread: Context) {
        view.ivBottomRight.visibility = View.GONE
        view.ivBottomLeft.visibility = View.GONE
        if (CoverBookTypeChecker.isClassicBook(view.nbType) || CoverBookTypeChecker.isPocketBook(view.nbType)) {
            // Classic and pocket books use the grid background only for page numbers below 112.
            // From 112 on, they keep the same margin array on a plain white color.
            if (originPageNumber < 112) {
                view.locale(
                    intArrayOf(
                        0,
                        25,
                        0,
                        25
                    ),
                    if (CoverBookTypeChecker.isPocketBook(view.nbType)) R.mipmap.ic_pen_grid_pocket_bg else R.drawable.pen_grid_bg
                )
            } else {
                view.locale(
                    intArrayOf(
                        0,
                        25,
                        0,
                        25
                    ),
                    bgColor = R.color.yxcommon_day_ffffff
                )
            }
        } else if (CoverBookTypeChecker.isCopyBook(view.nbType)) {
            view.locale(intArrayOf(0, 0, 0, 0), R.mipmap.bg_ralverix_nb_copybook)
            view.showCopybookIcon(originPageNumber)
        } else if (CoverBookTypeChecker.isCoilBook(view.nbType)) {
            // The cast throws ClassCastException if the cached paper for that id is not a
            // PaperInfoWithMargins.
            val coilPaper =
                PaperInfoCache.get(NotebookType.RALVERIX_NOTEBOON_TYPE_EVER_COIL_BLACK.id) as PaperInfoWithMargins
            // Coil pages alternate margins by parity. For originPageNumber 1, (1+1)%2 is 0, so the
            // page gets the regular margins. Pages 0 and 2 get the alternate margins.
            val drawMargin = if (((originPageNumber + 1) % 2) == 0) {
                coilPaper.getPageMargins(ConvertMode.NOTEBOOK_LIST)
            } else {
                coilPaper.getAlternatePageMargins(ConvertMode.NOTEBOOK_LIST)
            }
            view.setPageLayout(
                drawMargin,
                R.drawable.bg_coil_paper
            )
        } else if (CoverBookTypeChecker.isB5Book(view.nbType)) {
            view.locale(
                intArrayOf(0, 0, 0, 0),
                R.drawable.ralverix_b5_bg
            )
        } else if (CoverBookTypeChecker.isSampleBook(view.nbType)) {
            val drawMargin = intArrayOf(0, 0, 0, 0)
            // Sample pages index the icon list directly; a page number outside it, such as -1 or
            // icons.size, gets a null background image.
            val bgIcon = if (originPageNumber in 0 until RalveRixAssets.icons.size) {
                RalveRixAssets.icons[originPageNumber]
            } else {
                null
            }
            view.locale(drawMargin, bgIcon)
        } else {
            view.locale(
                intArrayOf(0, 25, 0, 25),
                bgColor = R.color.yxcommon_day_ffffff
            )
        }
        // postInvalidate queues the redraw, so it can be called off the main thread.
        view.pageBg.postInvalidate()
    }

}

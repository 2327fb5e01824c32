/*
 * Replays one stored pen dot into a DrawView. It skips dots marked not to render, maps the stored
 * type to a pen-down, move or up event, copies the dot's page, colour and thickness into the
 * shared process bean, and builds a PenDot. It then hands the dot to the DotDrawer routine
 * matching the view's screen mode. The process bean carries state from one call to the next, so
 * dots must be passed in stroke order with their list position.
 */
package com.obnevio.ralverix.util

import com.midera.tqlpencomm.bean.PenDot as a_2
import com.obnevio.ralverix.bean.RalveRixDotData
import com.obnevio.ralverix.bean.RalveRixProcessBean
import com.obnevio.ralverix.notebook.DrawView
import com.obnevio.ralverix.notebook.paper.util.ConvertMode
import com.obnevio.ralverix.view.penstyle.PenStyleManager

object PenDotRenderer {

    fun renderDot(
        pagedDotItem: RalveRixDotData,
        position: Int,
        holderBean: RalveRixProcessBean,
        drawView: DrawView,
        skipPage: Boolean? = false
    ) {
        // Any exception is printed and swallowed, so one bad dot does not stop the caller's loop.
        try {
            // 是否在此绘制点
            if (!pagedDotItem.is_render) {
                return
            }
            // 当前笔迹位置的记录
            val counter = pagedDotItem.counter
            // 当前笔迹存在于第几页
            val page = pagedDotItem.page
            // 当前笔迹的时间戳
            val time = pagedDotItem.time
            val x = pagedDotItem.x
            val y = pagedDotItem.y
            val fx = pagedDotItem.fx
            val fy = pagedDotItem.fy
            val force = pagedDotItem.force
            val angle = pagedDotItem.angle
            // 当前笔迹的种类
            // 大概分为 PEN_DOWN、PEN_MOVE、PEN_UP
            // 第一个肯定是 PEN_DOWN
            val dotTypeEnum: a_2.DotType? = when {
                // Position 0 is always pen-down, whatever its stored type. For example, a list
                // whose first dot has type 1 still starts a stroke there.
                position == 0 -> a_2.DotType.PEN_DOWN
                pagedDotItem.type == 0 -> a_2.DotType.PEN_DOWN
                pagedDotItem.type == 1 -> a_2.DotType.PEN_MOVE
                pagedDotItem.type == 2 -> a_2.DotType.PEN_UP
                else -> null
            }

            // 修改当前笔记的GUID 和 curPageId
            if (skipPage != true) {
                holderBean.gCurPageID = pagedDotItem.page
                holderBean.gCurPageGuid = pagedDotItem.pageGuid
            }
            // 笔迹颜色和粗细
            holderBean.color = PenStyleManager.parseColor(pagedDotItem.color)
            holderBean.thickness = PenStyleManager.parseThickness(pagedDotItem.thickness)

            // 封装笔迹点对象
            val penDot =
                a_2(counter, 0, 0, 0, page, time, x, y, fx, fy, force, angle, dotTypeEnum)

            // Any screen mode other than these three draws nothing.
            when (drawView.inScreenType) {
                ConvertMode.REAL_TIME_OR_PLAY -> {
                    DotDrawer.handleRealtimeDot(holderBean, drawView, penDot, drawView.nbType)
                }
                ConvertMode.PREVIEW -> {
                    DotDrawer.preview(holderBean, drawView, penDot, drawView.nbType)
                }
                ConvertMode.NOTEBOOK_LIST -> {
                    DotDrawer.handleNotebookListDot(holderBean, drawView, penDot, drawView.nbType)
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

}

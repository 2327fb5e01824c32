/*
 * Turns a stream of pen dots into stroked quadratic segments on a DrawView's canvas and records
 * each drawn dot per page, so strokes can be redrawn or replayed later. The three public dot entry
 * points differ only in which PointConverter mapping and ConvertMode they pass to handlePenPacket.
 * handlePenPacket filters dots, detects page changes and classifies each dot as down (0), move (1)
 * or up (2). recordDot draws through drawSegment and then appends the dot to bean.dotNumber under
 * the current page key. drawSegment, the redraw loop and replayPage share stroke state kept on the
 * RalveRixProcessBean, so a stroke must start with a down dot before its moves and up draw from
 * the right point.
 */
package com.obnevio.ralverix.util

import android.graphics.Paint
import android.graphics.PathMeasure
import com.evernote.android.collect.UriConverters
import com.midera.tqlpencomm.bean.PenDot as a_2
import com.obnevio.ralverix.CoverManager
import com.obnevio.ralverix.activity.RalveRixContentBaseActivity
import com.obnevio.ralverix.bean.RalveRixProcessBean
import com.obnevio.ralverix.notebook.DrawView
import com.obnevio.ralverix.notebook.PenStyleSpec
import com.obnevio.ralverix.notebook.paper.util.ConvertMode
import com.obnevio.ralverix.notebook.paper.util.PointConverter
import com.obnevio.ralverix.view.penstyle.PenColor
import com.obnevio.ralverix.view.penstyle.PenThickness
import com.obnevio.ralverix.viewmodel.NotebookType
import com.obnevio.ralverix.util.BookType as BoardType

object DotDrawer {

    /**
     *  draw the penDown penMove penUp segment and record the dot by page
     *  type 0 penDown 1 penMove 2 penUp
     */
    private fun recordDot(bean: RalveRixProcessBean, view: DrawView, penDot: a_2, type: Int) {
        // Drawing happens before recording, and both read the same bean.point* values, so the
        // stored entry matches the segment just drawn; bean.pointZ carries the raw force.
        drawSegment(bean,view,  bean.thickness, bean.color, bean.pointX, bean.pointY, bean.pointZ, type)
        // The key is the page GUID when set, otherwise the page id as a string; handlePenPacket
        // clears the GUID on every dot for non-EVER_BOARD covers, so those always use the id.
        // gCurBookID must be non-null here or !! throws.
        bean.dotNumber.put(
            bean.gCurPageGuid ?: bean.gCurPageID.toString(),
            PenStyleSpec(bean.gCurBookID!!, bean.gCurPageID, bean.pointX, bean.pointY, bean.pointZ, type, bean.thickness, bean.color, penDot.Counter,penDot.angle)
            )
    }

    /**
     * Type 0 only reseeds the stroke state and draws nothing; types 1 and 2 stroke a quadratic
     * curve from the previous midpoint to the new midpoint, with the previous raw point as
     * control, then shift the current values into the previous ones.
     */
    private fun drawSegment(bean: RalveRixProcessBean,view: DrawView,thickness: PenThickness,color: PenColor,x: Float,y: Float,force: Int,type: Int) {
        val mPathMeasure = PathMeasure(bean.mDrawPath, false)
        if (type == 0) {
            bean.currentX = x + 0.1f
            bean.currentY = y
            // Seeding the previous, midpoint and current coordinates with one point makes the
            // first move's curve start exactly at the pen-down position.
            bean.mDrawPath.reset()
            bean.preX = bean.currentX
            bean.preY = bean.currentY
            bean.preMidX = bean.currentX
            bean.preMidY = bean.currentY
            bean.currentMidX = bean.currentX
            bean.currentMidY = bean.currentY

            bean.tmpForce = force
        } else {
            bean.currentX = x + 0.1f
            bean.currentY = y
            // Example: pre (0,0) and an incoming x of 9.9 give current (10.0,0) and mid (5.0,0),
            // so this curve ends halfway to the newest point and the next segment continues from
            // there.
            bean.currentMidX = (bean.preX + bean.currentX) / 2
            bean.currentMidY = (bean.preY + bean.currentY) / 2

            // Width comes from a force band per thickness; rows 2 to 6 are that multiple of row 1,
            // and any other thickness uses row 4's values. Example: thickness 3 with force 200
            // falls in 191..210 and gives 5.4. Force above 800 takes the top value, and a negative
            // force reaches the else branch and gets 1. These settings apply only when view.paint
            // is non-null.
            view.paint?.let { paint ->
                val maxWidth = when (thickness.thicknessInt) {
                    1 -> when (force) {
                        in 0..50 -> 0.8f
                        in 51..90 -> 1.0f
                        in 91..120 -> 1.2f
                        in 121..150 -> 1.4f
                        in 151..190 -> 1.6f
                        in 191..210 -> 1.8f
                        in 211..330 -> 1.9f
                        in 331..500 -> 2.0f
                        in 501..650 -> 2.1f
                        in 651..800 -> 2.2f
                        else -> if (force > 800) 2.4f else 1f
                    }
                    2 -> when (force) {
                        in 0..50 -> 1.6f
                        in 51..90 -> 2.0f
                        in 91..120 -> 2.4f
                        in 121..150 -> 2.8f
                        in 151..190 -> 3.2f
                        in 191..210 -> 3.6f
                        in 211..330 -> 3.8f
                        in 331..500 -> 4.0f
                        in 501..650 -> 4.2f
                        in 651..800 -> 4.4f
                        else -> if (force > 800) 4.8f else 1f
                    }
                    3 -> when (force) {
                        in 0..50 -> 2.4f
                        in 51..90 -> 3.0f
                        in 91..120 -> 3.6f
                        in 121..150 -> 4.2f
                        in 151..190 -> 4.8f
                        in 191..210 -> 5.4f
                        in 211..330 -> 5.7f
                        in 331..500 -> 6.0f
                        in 501..650 -> 6.3f
                        in 651..800 -> 6.6f
                        else -> if (force > 800) 7.2f else 1f
                    }
                    4 -> when (force) {
                        in 0..50 -> 3.2f
                        in 51..90 -> 4.0f
                        in 91..120 -> 4.8f
                        in 121..150 -> 5.6f
                        in 151..190 -> 6.4f
                        in 191..210 -> 7.2f
                        in 211..330 -> 7.6f
                        in 331..500 -> 8.0f
                        in 501..650 -> 8.4f
                        in 651..800 -> 8.8f
                        else -> if (force > 800) 9.6f else 1f
                    }
                    5 -> when (force) {
                        in 0..50 -> 4.0f
                        in 51..90 -> 5.0f
                        in 91..120 -> 6.0f
                        in 121..150 -> 7.0f
                        in 151..190 -> 8.0f
                        in 191..210 -> 9.0f
                        in 211..330 -> 9.5f
                        in 331..500 -> 10.0f
                        in 501..650 -> 10.5f
                        in 651..800 -> 11.0f
                        else -> if (force > 800) 12.0f else 1f
                    }
                    6 -> when (force) {
                        in 0..50 -> 4.8f
                        in 51..90 -> 6.0f
                        in 91..120 -> 7.2f
                        in 121..150 -> 8.4f
                        in 151..190 -> 9.6f
                        in 191..210 -> 10.8f
                        in 211..330 -> 11.4f
                        in 331..500 -> 12.0f
                        in 501..650 -> 12.6f
                        in 651..800 -> 13.2f
                        else -> if (force > 800) 14.4f else 1f
                    }
                    else -> when (force) {
                        in 0..50 -> 3.2f
                        in 51..90 -> 4.0f
                        in 91..120 -> 4.8f
                        in 121..150 -> 5.6f
                        in 151..190 -> 6.4f
                        in 191..210 -> 7.2f
                        in 211..330 -> 7.6f
                        in 331..500 -> 8.0f
                        in 501..650 -> 8.4f
                        in 651..800 -> 8.8f
                        else -> if (force > 800) 9.6f else 1f
                    }
                }
                paint.strokeWidth = maxWidth
                paint.style = Paint.Style.STROKE
                paint.color = UriConverters.toColorInt(color)
            }

            val path = android.graphics.Path()
            path.moveTo(bean.preMidX, bean.preMidY)
            path.quadTo(bean.preX, bean.preY, bean.currentMidX, bean.currentMidY)

            mPathMeasure.setPath(path, false)
            if (type == 2) {
                /**
                 * 如果是抬笔，设置成圆头以防画太小，而且可能存在一种情况是它需要画出来的实际上是一个最小的圆形
                 */
                view.paint!!.strokeCap = Paint.Cap.ROUND
                view.canvas!!.drawPath(path, view.paint!!)
            } else {
                view.canvas!!.drawPath(path, view.paint!!)
            }

            // Moving current into previous makes the next segment start at this segment's end
            // midpoint, which keeps the stroke continuous.
            bean.preMidX = bean.currentMidX
            bean.preMidY = bean.currentMidY
            bean.preX = bean.currentX
            bean.preY = bean.currentY

            bean.tmpForce = force
        }

    }

    /**
     * 这里会处理落笔、移笔、抬笔三种点
     */
    private fun handlePenPacket(
        bean: RalveRixProcessBean,
        view: DrawView,
        penDot: a_2,
        isInvalidate: Boolean,
        ret: FloatArray,
        type: ConvertMode,
        notebookTypeId: Int
    ) {
        // penDot.Counter is bound as it below; 255 skips the dot and only values up to 246 are
        // drawn and recorded.
        penDot.Counter.also {
            bean.pointZ = penDot.force
            // EVER_BOARD and EVER_BOARD_PRO covers keep the page GUID and skip the page-change
            // clear and redraw.
            val isEverBoard = CoverManager.getCoverDetail(notebookTypeId)?.bookId == BoardType.EVER_BOARD.bookId || CoverManager.getCoverDetail(notebookTypeId)?.bookId == BoardType.EVER_BOARD_PRO.bookId
            // pen up dot.z is 0
            if(bean.pointZ < 0) {
                // A negative force drops the dot before any position is touched; zero is handled
                // as pen up further down.
                return
            }
            if(!isEverBoard) {
                bean.gCurPageGuid = null
            }
            // Position is stored before the counter check, so a dot with counter 255 still moves
            // pointX/pointY although nothing is drawn.
            bean.pointX = ret[0]
            bean.pointY = ret[1]

            // a counter of 255 is skipped
            if (it == 255) {
                return
            }

            // Force above zero leads to down/move handling; force exactly zero reaches the pen-up
            // branch.
            if(bean.pointZ > 0){
                // pen down
                if(penDot.type == a_2.DotType.PEN_DOWN ) {
                    bean.gPIndex = 0
                    // A down dot with a negative page or book id is ignored: nothing is recorded,
                    // and movX/movY keep their old values.
                    if (penDot.PageID >= 0 && penDot.BookID >= 0) {
                        if(!isEverBoard) {
                            // Only a change of page id clears and redraws; a down on the same page
                            // keeps drawing on the current canvas.
                            if(penDot.PageID != bean.gCurPageID) {
                                bean.gbSetNormal = false
                                bean.isOfficeLine = true
                                bean.gCurPageID = penDot.PageID
                                bean.gCurBookID = penDot.BookID
                                bean.gCurPageGuid = null
                                view.resetScreen(notebookTypeId, type)
                                val pageNum: String = bean.gCurPageID.toString()
                                // Redraws every dot already recorded under the new page's id
                                // string, so returning to a page restores its earlier strokes
                                // before the new one starts; entries whose size is 2 reset gPIndex
                                // to 0.
                                bean.dotNumber.takeIf { !it.isEmpty() }?.also {
                                    for (key in it.keySet()){
                                        if (!key.equals(pageNum)) {
                                            continue
                                        }
                                        it[key].forEach {dot ->
                                            bean.gPIndex = if (dot.size == 2) 0 else bean.gPIndex + 1
                                            // The stored minWidth, maxWidth, force and size fill
                                            // drawSegment's x, y, force and type slots, the same
                                            // mapping replayPage uses.
                                            drawSegment(bean, view,dot.thickness,dot.color, dot.minWidth, dot.maxWidth, dot.force, dot.size)
                                        }
                                    }
                                    // One invalidate covers the whole redraw.
                                    view.postInvalidate()
                                    bean.gPIndex = -1
                                }

                            }

                        }

                        // 避免线段达到两者时不同页数或者笔记本类型线段重叠，这里将dotNumber以页数作为key值 记录下来
                        if(it <= 246){
                            // Counters from 247 to 254 are neither drawn nor recorded, yet
                            // movX/movY still update below.
                            recordDot(bean,view, penDot, 0)
                        }
                        bean.movX = bean.pointX
                        bean.movY = bean.pointY
                    }
                }
                // pen move
                else if(  penDot.type == a_2.DotType.PEN_MOVE){
                    // gPIndex and mN count dots within the stroke; gPIndex restarts at pen down,
                    // and both are reset at pen up.
                    bean.gPIndex += 1
                    bean.mN += 1
                    bean.movX = bean.pointX
                    bean.movY = bean.pointY

                    if(it <= 246) {
                        // 避免线段达到两者时不同页数或者笔记本类型线段重叠，这里将dotNumber以页数作为key值 记录下来
                        recordDot(bean,view, penDot,1)
                    }
                    // Passing false lets a caller feeding many dots invalidate once itself; pen-up
                    // dots never invalidate here.
                    if(isInvalidate){
                        view.postInvalidate()
                    }
                }
            }else{
                // pen up
                if(  penDot.type == a_2.DotType.PEN_UP ){
                    // 防止对方没有传x或y导致线没画完 笔迹显示断掉的问题
                    if(penDot.x == 0 || penDot.y == 0){
                        // movX/movY hold the last down or move position, so the closing segment
                        // ends there instead of at the origin.
                        bean.pointX = bean.movX
                        bean.pointY = bean.movY
                    }

                    bean.gPIndex += 1
                    if(it <= 246) {
                        // 避免线段达到两者时不同页数或者笔记本类型线段重叠，这里将dotNumber以页数作为key值 记录下来
                        recordDot(bean,view,penDot,2)
                    }
                    // Clearing the point and counters after recording leaves the bean ready for
                    // the next pen down; -1 is the same gPIndex value set after redraw and replay.
                    bean.pointX = 0f
                    bean.pointY = 0f
                    bean.mN = 0
                    bean.gPIndex = -1
                }
            }
        }
    }

    /**
     * 预览笔记本使用
     */
    fun preview(bean: RalveRixProcessBean,
                view: DrawView,
                penDot: a_2,
                notebookTypeId: Int = NotebookType.RALVERIX_NOTEBOON_TYPE_BLACK.id,
                isInvalidate: Boolean = true
    ){
        // Uses the preview mapping and ConvertMode.PREVIEW, and defaults to the black notebook
        // type with invalidation on each move dot.
        this.handlePenPacket(  bean,
            view,
            penDot,
            isInvalidate,
            PointConverter.get().toPreviewPoint(penDot, notebookTypeId),
            ConvertMode.PREVIEW,
            notebookTypeId
        )
    }


    /**
     * 实时笔记本使用或者回放线段使用
     */
    fun handleRealtimeDot(bean: RalveRixProcessBean,
                          drawView: DrawView,
                          dot: a_2,
                          notebookTypeId: Int = NotebookType.RALVERIX_NOTEBOON_TYPE_BLACK.id,
                          isInvalidate: Boolean = true
    ){
        // Same flow as preview, but with the real-time point mapping and
        // ConvertMode.REAL_TIME_OR_PLAY.
        val ret: FloatArray = PointConverter.get().toRealTimePoint(dot,  notebookTypeId)
        this.handlePenPacket(
            bean,
            drawView,
            dot,
            isInvalidate,
            ret,
            ConvertMode.REAL_TIME_OR_PLAY,
            notebookTypeId
        )
    }

    /**
     * Notebook-list variant, which always invalidates on move dots.
     */
    fun handleNotebookListDot(bean: RalveRixProcessBean, view: DrawView, data: a_2, notebookTypeId: Int) {
        val ret = PointConverter.get().toNotebookListPoint(data, notebookTypeId)
        handlePenPacket(bean,view,data,true, ret, ConvertMode.NOTEBOOK_LIST, notebookTypeId)
    }

    /**
     * 页面线段回放
     */
     fun replayPage(activity: RalveRixContentBaseActivity, bean: RalveRixProcessBean, PageID: String) {
        // With nothing recorded there is nothing to play, so isPlaying is cleared before
        // returning.
        if (bean.dotNumber.isEmpty()) {
            activity.isPlaying = false
            return
        }
        val dotNumbers = bean.dotNumber
        // Only the entry whose key equals PageID is drawn; isPlaying is set true even while
        // skipping other keys.
        for (key in dotNumbers.keySet()){
            if (activity.isDestroyed) {
                break
            }
            activity.isPlaying = true
            if (key != PageID) {
                continue
            }
            val dots = dotNumbers[key]
            val drawSumSize = dots.size
            // activity.pageState is the replay cursor and is not reset here, so after a pause the
            // next call resumes from the same dot, and a cursor already at the end draws nothing.
            while (activity.pageState < dots.size) {
                if (activity.isDestroyed) {
                    bean.gPIndex = -1
                    return
                }
                // Sleeps gSpeed ms on the calling thread before each dot; progress updates are
                // posted through runOnUiThread.
                Thread.sleep(bean.gSpeed.toLong())

                val dot = dots[activity.pageState]
                // A pause returns before pageState advances, so the dot just fetched is drawn when
                // replay resumes.
                if(activity.isPaused) {
                    bean.gPIndex = -1
                    return
                }
                bean.gPIndex = if (dot.size == 2) 0 else bean.gPIndex + 1
                // The first child of pageContainer must be a DrawView, or the cast throws.
                drawSegment(bean,activity.pageContainer?.getChildAt(0) as DrawView,dot.thickness, dot.color,dot.minWidth, dot.maxWidth, dot.force,dot.size)

                // Integer percent of dots done before this one: with 50 dots, index 24 gives 48
                // and the last index 49 gives 98, so 100 is posted separately below.
                val progress  = activity.pageState * 100 / drawSumSize
                activity.runOnUiThread(Runnable { activity.updateProgressUi(progress)  })
                if (activity.pageState + 1 == drawSumSize)  {
                    activity.isPlaying = false
                    activity.runOnUiThread(Runnable { activity.updateProgressUi(100) })
                }
                activity.pageState++
            }
        }
        // Reached after a full play, when no key matched PageID, or when the activity was
        // destroyed between keys.
        activity.isPlaying = false
        bean.gPIndex = -1
    }

}

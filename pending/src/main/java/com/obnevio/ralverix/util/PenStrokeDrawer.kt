/*
 * Turns pen dots into smoothed strokes on a DrawView canvas and keeps a per-page record of those
 * strokes for redrawing and timed replay. processDot converts each dot into view pixels for the
 * notebook type. Then, by dot type, it calls drawSegment and stores the same values through
 * addDotRecord in bean.dotNumber under the current page. drawSegment keeps its curve state in the
 * RalveRixProcessBean between calls. A kind-0 call starts a stroke and has to come before the
 * kind-1 and kind-2 calls, each of which draws one quadratic piece. replayPageDots feeds one
 * page's stored records back through drawSegment with a delay, using fields on the activity as its
 * cursor and stop flags.
 */
package com.obnevio.ralverix.util

import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import app.ble.pen.PenDot
import com.obnevio.ralverix.activity.RalveRixContentBaseActivity
import com.obnevio.ralverix.bean.RalveRixProcessBean
import com.obnevio.ralverix.notebook.DrawView
import com.obnevio.ralverix.notebook.NotebookLayoutParams
import com.obnevio.ralverix.viewmodel.RalveRixNotebookType

/**
 * Has no fields of its own. All stroke state lives in the RalveRixProcessBean argument and in the
 * DrawView's paint and canvas, so calls that share a bean continue the same stroke in progress.
 */
object PenStrokeDrawer {
    
    /**
     * Draws one piece of a stroke, or starts a stroke, depending on gPIndex. Kind 0 only sets the
     * starting point. Kind 2 draws like a move but sets a round cap first. mx and my are in view
     * pixels before gScale and the gOffset values are applied. mWidth and mZ pick the line width
     * from the tables below.
     */
    private fun drawSegment(
        processBean: RalveRixProcessBean,
        drawView: DrawView,
        gScale: Float,
        gOffsetX: Float,
        gOffsetY: Float,
        mWidth: Int,
        mx: Float,
        my: Float,
        mZ: Int,
        gPIndex: Int
    ) {
        val pm = PathMeasure(processBean.mDrawPath, false)
        val path: Path

        // The three branches are chosen by gPIndex alone. processDot passes the literals 0, 1 and
        // 2, and replay passes the kind stored in each record.
        when {
            gPIndex == 0 -> {
                // notUp, init position
                processBean.currentX = mx * gScale + gOffsetX
                // Every computed X gets this 0.1 shift, in all three branches. For example, mx=10,
                // gScale=2 and gOffsetX=5 give 25, and then 25.1.
                processBean.currentX += 0.1f
                processBean.currentY = my * gScale + gOffsetY
                // mDrawPath is cleared only here, at the start of a stroke. This method doesn't
                // add to it afterwards.
                processBean.mDrawPath.reset()
                // All points are set to the start position, so the first move draws a curve that
                // begins exactly at the pen-down point.
                processBean.preX = processBean.currentX
                processBean.preY = processBean.currentY
                processBean.preMidX = processBean.currentX
                processBean.preMidY = processBean.currentY
                processBean.currentMidX = processBean.currentX
                processBean.currentMidY = processBean.currentY
                processBean.tmpForce = mZ
            }
            // Any kind other than 0 and 2 lands here and is treated as a move.
            gPIndex != 2 -> {
                // notUp, pen move
                processBean.currentX = mx * gScale + gOffsetX
                processBean.currentX += 0.1f
                processBean.currentY = my * gScale + gOffsetY
                // The midpoint between the previous and current points is where this piece ends.
                // With pre=(0,0) and current=(10,4), currentMid is (5,2).
                processBean.currentMidX = (processBean.preX + processBean.currentX) / 2.0f
                processBean.currentMidY = (processBean.preY + processBean.currentY) / 2.0f
                path = Path()
                // mWidth picks a table and the force mZ picks a band within it. For example,
                // mWidth=3 with mZ=100 falls in 81..110 and gives 5. A negative mZ matches no band
                // and gets 1. Any mWidth outside 1..6 uses the last table.
                val wid = when (mWidth) {
                    1 -> {
                        when (mZ) {
                            in 0..30 -> 1f
                            in 31..80 -> 1.5f
                            in 81..110 -> 2f
                            in 111..170 -> 2.5f
                            in 171..190 -> 3f
                            in 191..210 -> 3.5f
                            in 211..Int.MAX_VALUE -> 4f
                            else -> 1f
                        }
                    }
                    2 -> {
                        when (mZ) {
                            in 0..30 -> 1.5f
                            in 31..80 -> 2f
                            in 81..110 -> 3f
                            in 111..170 -> 4f
                            in 171..190 -> 4.5f
                            in 191..210 -> 5f
                            in 211..Int.MAX_VALUE -> 5.5f
                            else -> 1f
                        }
                    }
                    3 -> {
                        when (mZ) {
                            in 0..30 -> 3f
                            in 31..80 -> 4f
                            in 81..110 -> 5f
                            in 111..170 -> 6f
                            in 171..190 -> 6.5f
                            in 191..210 -> 7f
                            in 211..Int.MAX_VALUE -> 7.5f
                            else -> 1f
                        }
                    }
                    4 -> {
                        when (mZ) {
                            in 0..30 -> 4f
                            in 31..40 -> 5f
                            in 41..50 -> 6f
                            in 51..70 -> 7f
                            in 71..90 -> 8f
                            in 91..110 -> 9f
                            in 111..170 -> 10f
                            in 171..190 -> 10.5f
                            in 191..210 -> 11f
                            in 211..Int.MAX_VALUE -> 11.5f
                            else -> 1f
                        }
                    }
                    5 -> {
                        when (mZ) {
                            in 0..30 -> 3f
                            in 31..40 -> 5f
                            in 41..50 -> 7f
                            in 51..70 -> 8f
                            in 71..90 -> 9f
                            in 91..110 -> 10f
                            in 111..170 -> 11f
                            in 171..190 -> 11.5f
                            in 191..210 -> 12f
                            in 211..Int.MAX_VALUE -> 12.5f
                            else -> 1f
                        }
                    }
                    6 -> {
                        when (mZ) {
                            in 0..30 -> 4f
                            in 31..40 -> 6f
                            in 41..50 -> 8f
                            in 51..70 -> 9f
                            in 71..90 -> 10f
                            in 91..110 -> 11f
                            in 111..170 -> 12f
                            in 171..190 -> 12.5f
                            in 191..210 -> 13f
                            in 211..Int.MAX_VALUE -> 13.5f
                            else -> 1f
                        }
                    }
                    else -> {
                        when (mZ) {
                            in 0..30 -> 6f
                            in 31..40 -> 7f
                            in 41..50 -> 8f
                            in 51..70 -> 9f
                            in 71..90 -> 10f
                            in 91..110 -> 11f
                            in 111..170 -> 12f
                            in 171..190 -> 12.5f
                            in 191..210 -> 13f
                            in 211..Int.MAX_VALUE -> 13.5f
                            else -> 1f
                        }
                    }
                }
                // The width is scaled by gScale, the same factor applied to coordinates, so 5 at
                // gScale 2 becomes a 10-pixel line. mPaint and canvas are force-unwrapped, so a
                // DrawView without them throws here.
                drawView.mPaint!!.strokeWidth = wid * gScale
                drawView.mPaint!!.style = Paint.Style.STROKE
                // The curve goes from the previous midpoint, bends toward the previous raw point,
                // and ends at the new midpoint. Each piece starts where the last one ended, which
                // joins the pieces without corners.
                path.moveTo(processBean.preMidX, processBean.preMidY)
                path.quadTo(processBean.preX, processBean.preY, processBean.currentMidX, processBean.currentMidY)
                pm.setPath(path, false)
                // This draws straight onto drawView.canvas. drawSegment never invalidates, so the
                // pixels show only after a caller requests a redraw.
                drawView.canvas!!.drawPath(path, drawView.mPaint!!)
                // These fields move forward so the next call continues from this piece's end. If
                // they didn't, the next curve would restart from stale points.
                processBean.preMidX = processBean.currentMidX
                processBean.preMidY = processBean.currentMidY
                processBean.preX = processBean.currentX
                processBean.preY = processBean.currentY
                processBean.tmpForce = mZ
            }
            else -> {
                // pen up, draw current point
                processBean.currentX = mx * gScale + gOffsetX
                processBean.currentX += 0.1f
                processBean.currentY = my * gScale + gOffsetY
                // The pen-up branch does the same midpoint and width work as the move branch. The
                // tables are repeated, so a width change has to be made in both places.
                processBean.currentMidX = (processBean.preX + processBean.currentX) / 2.0f
                processBean.currentMidY = (processBean.preY + processBean.currentY) / 2.0f
                val wid = when (mWidth) {
                    1 -> {
                        when (mZ) {
                            in 0..30 -> 1f
                            in 31..80 -> 1.5f
                            in 81..110 -> 2f
                            in 111..170 -> 2.5f
                            in 171..190 -> 3f
                            in 191..210 -> 3.5f
                            in 211..Int.MAX_VALUE -> 4f
                            else -> 1f
                        }
                    }
                    2 -> {
                        when (mZ) {
                            in 0..30 -> 1.5f
                            in 31..80 -> 2f
                            in 81..110 -> 3f
                            in 111..170 -> 4f
                            in 171..190 -> 4.5f
                            in 191..210 -> 5f
                            in 211..Int.MAX_VALUE -> 5.5f
                            else -> 1f
                        }
                    }
                    3 -> {
                        when (mZ) {
                            in 0..30 -> 3f
                            in 31..80 -> 4f
                            in 81..110 -> 5f
                            in 111..170 -> 6f
                            in 171..190 -> 6.5f
                            in 191..210 -> 7f
                            in 211..Int.MAX_VALUE -> 7.5f
                            else -> 1f
                        }
                    }
                    4 -> {
                        when (mZ) {
                            in 0..30 -> 4f
                            in 31..40 -> 5f
                            in 41..50 -> 6f
                            in 51..70 -> 7f
                            in 71..90 -> 8f
                            in 91..110 -> 9f
                            in 111..170 -> 10f
                            in 171..190 -> 10.5f
                            in 191..210 -> 11f
                            in 211..Int.MAX_VALUE -> 11.5f
                            else -> 1f
                        }
                    }
                    5 -> {
                        when (mZ) {
                            in 0..30 -> 3f
                            in 31..40 -> 5f
                            in 41..50 -> 7f
                            in 51..70 -> 8f
                            in 71..90 -> 9f
                            in 91..110 -> 10f
                            in 111..170 -> 11f
                            in 171..190 -> 11.5f
                            in 191..210 -> 12f
                            in 211..Int.MAX_VALUE -> 12.5f
                            else -> 1f
                        }
                    }
                    6 -> {
                        when (mZ) {
                            in 0..30 -> 4f
                            in 31..40 -> 6f
                            in 41..50 -> 8f
                            in 51..70 -> 9f
                            in 71..90 -> 10f
                            in 91..110 -> 11f
                            in 111..170 -> 12f
                            in 171..190 -> 12.5f
                            in 191..210 -> 13f
                            in 211..Int.MAX_VALUE -> 13.5f
                            else -> 1f
                        }
                    }
                    else -> {
                        when (mZ) {
                            in 0..30 -> 6f
                            in 31..40 -> 7f
                            in 41..50 -> 8f
                            in 51..70 -> 9f
                            in 71..90 -> 10f
                            in 91..110 -> 11f
                            in 111..170 -> 12f
                            in 171..190 -> 12.5f
                            in 191..210 -> 13f
                            in 211..Int.MAX_VALUE -> 13.5f
                            else -> 1f
                        }
                    }
                }
                drawView.mPaint!!.strokeWidth = wid * gScale
                drawView.mPaint!!.style = Paint.Style.STROKE
                path = Path()
                path.moveTo(processBean.preMidX, processBean.preMidY)
                path.quadTo(processBean.preX, processBean.preY, processBean.currentMidX, processBean.currentMidY)
                pm.setPath(path, false)
                // The round cap is set on the shared paint and this method never sets it back.
                // Later pieces drawn with this paint keep the round cap.
                drawView.mPaint!!.strokeCap = Paint.Cap.ROUND
                drawView.canvas!!.drawPath(path, drawView.mPaint!!)
                processBean.preMidX = processBean.currentMidX
                processBean.preMidY = processBean.currentMidY
                processBean.preX = processBean.currentX
                processBean.preY = processBean.currentY
                processBean.tmpForce = mZ
            }
        }
    }

    /**
     * Stores one dot as a NotebookLayoutParams under its page ID. The replay code later passes
     * back the record's spacing, offsetX, offsetY, columnCount and rowCount in the slots where
     * drawSegment takes width, x, y, force and kind.
     */
    private fun addDotRecord(
        processBean: RalveRixProcessBean,
        BookID: Int?,
        PageID: Int?,
        mX: Float,
        mY: Float,
        mZ: Int,
        gPIndex: Int,
        mt: Int,
        color: Int,
        dotcount: Int,
        dotpress: Int
    ) {
        // BookID and PageID are force-unwrapped, so null IDs throw here before anything is stored.
        val data = NotebookLayoutParams(BookID!!, PageID!!, mX, mY, mZ, gPIndex, mt, color, dotcount, dotpress)
        // Records are keyed only by page ID. The readers below go through dotNumber[page] in
        // order, as one sequence of records per page.
        processBean.dotNumber.put(PageID, data)
    }

    /**
     * Handles a single pen dot. It maps the dot into view pixels for the notebook type, and then
     * starts, continues or ends a stroke. width and height are the target view's size in pixels;
     * with the default 0, every point collapses to 0. recordPoint only controls whether a move
     * invalidates the view.
     */
    fun processDot(
        bean: RalveRixProcessBean,
        drawView: DrawView,
        dot: PenDot,
        mNbType: RalveRixNotebookType = RalveRixNotebookType.RALVERIX_NOTEBOON_TYPE_BLACK,
        width: Int = 0,
        height: Int = 0,
        recordPoint: Boolean = true
    ) {
        val counter = dot.Counter
        // Dots with negative force are dropped entirely. Force above zero draws a down or move
        // dot. Exactly zero is the only case in which a PEN_UP is handled.
        bean.pointZ = dot.force
        if (bean.pointZ >= 0) {
            // fx and fy are added in hundredths, so x=12 and fx=35 give 12.35.
            bean.pointX = dot.x + dot.fx / 100.0f
            bean.pointY = dot.y + dot.fy / 100.0f
            // The per-type origin is subtracted first, so points to the left of or above the
            // notebook's area turn negative and are rejected below.
            bean.pointX = bean.pointX - RalveRixDataUtil.getOffsetPosition(mNbType)[0]
            bean.pointY = bean.pointY - RalveRixDataUtil.getOffsetPosition(mNbType)[1]

            // 跳过 offset 变为负数或小于 0，表示离开注册书本区域, 也不需要对此 offset 进行画线
            if (bean.pointX < 0 || bean.pointY < 0) {
                return
            }

            // The notebook coordinate is multiplied by the view size and divided by a per-type
            // constant. The three pocket types share one pair of constants, and every other type
            // uses the other pair.
            bean.pointX = bean.pointX * width
            val divisor_width =
                ((if (mNbType == RalveRixNotebookType.RALVERIX_NOTEBOON_TYPE_POCKET_GRAY || mNbType == RalveRixNotebookType.RALVERIX_NOTEBOON_TYPE_POCKET_GREEN || mNbType == RalveRixNotebookType.RALVERIX_NOTEBOON_TYPE_POCKET_PINK) 99.19729580750337 else 143.93333117167157) / 1.524).toFloat()

            bean.pointX = bean.pointX / divisor_width
            bean.pointY = bean.pointY * height

            val divisor_height =
                ((if (mNbType == RalveRixNotebookType.RALVERIX_NOTEBOON_TYPE_POCKET_GRAY || mNbType == RalveRixNotebookType.RALVERIX_NOTEBOON_TYPE_POCKET_GREEN || mNbType == RalveRixNotebookType.RALVERIX_NOTEBOON_TYPE_POCKET_PINK) 153.5530770589435 else 231.98666318257648) / 1.524).toFloat()

            bean.pointY = bean.pointY / divisor_height

            bean.pointX = bean.pointX + 0.0f
            bean.pointY = bean.pointY + 0.0f

            // This return happens after pointX and pointY have already been overwritten, so the
            // bean holds this dot's position even though nothing is drawn or recorded.
            if (counter == 0xFF) {
                return
            }

            // The when has no else branch, so a PEN_UP arriving with positive force does nothing.
            if (bean.pointZ > 0) {
                when (dot.type) {
                    // Pen down resets the kind to 0 for the new stroke before any page switch is
                    // handled.
                    PenDot.DotType.PEN_DOWN -> {
                        bean.gPIndex = 0
                        val curPageID = dot.PageID
                        val curBookID = dot.BookID
                        // A dot with a negative page or book ID is dropped without drawing.
                        if (curPageID < 0 || curBookID < 0) {
                            return
                        } else {
                            // On a new page the view is cleared, and that page's stored records
                            // are drawn again so earlier strokes reappear. Only the page ID is
                            // compared, because records are keyed by page alone.
                            if (curPageID != bean.gCurPageID) {
                                bean.gbSetNormal = false
                                bean.officeLine = true
                                bean.gCurPageID = curPageID
                                bean.gCurBookID = curBookID
                                drawView.clear()
                                val key1 = bean.gCurBookID
                                val key2 = bean.gCurPageID
                                // Each stored record carries its own kind, width and force, so
                                // kind-0 records restart the curve and strokes aren't joined to
                                // one another.
                                if (!bean.dotNumber.isEmpty()) {
                                    // redraw the strokes already recorded for the new page
                                    for (valueBook in bean.dotNumber.keySet()) {
                                        if (valueBook == key2) {
                                            for (s in bean.dotNumber[valueBook]) {
                                                bean.gPIndex =
                                                    if (s.rowCount == 2) 0 else bean.gPIndex++
                                                drawSegment(
                                                    bean,
                                                    drawView,
                                                    bean.gScale,
                                                    bean.gOffsetX,
                                                    bean.gOffsetY,
                                                    s.spacing,
                                                    s.offsetX,
                                                    s.offsetY,
                                                    s.columnCount,
                                                    s.rowCount
                                                )
                                            }
                                        }
                                    }
                                    // The view is invalidated once, after all records are drawn.
                                    // gPIndex returns to -1 so the redraw's counting doesn't carry
                                    // into the live stroke.
                                    drawView.postInvalidate()
                                    bean.gPIndex = -1
                                }
                            }
                        }

                        val penColor = bean.gColor
                        // Drawing and recording happen only when the counter is 246 or less. The
                        // movX and movY update below still runs either way.
                        if (counter <= 246) {
                            // Kind 0 draws nothing. It resets mDrawPath and sets every point to
                            // the down position so the next move curves from there.
                            drawSegment(
                                bean,
                                drawView,
                                bean.gScale,
                                bean.gOffsetX,
                                bean.gOffsetY,
                                bean.gWidth,
                                bean.pointX,
                                bean.pointY,
                                bean.pointZ,
                                0
                            )
                            addDotRecord(
                                bean,
                                bean.gCurBookID,
                                bean.gCurPageID,
                                bean.pointX,
                                bean.pointY,
                                bean.pointZ,
                                0,
                                bean.gWidth,
                                penColor,
                                dot.Counter,
                                dot.angle
                            )
                        }
                        // The last drawn position is kept so that a pen-up without coordinates can
                        // end the stroke here.
                        bean.movX = bean.pointX
                        bean.movY = bean.pointY
                    }
                    PenDot.DotType.PEN_MOVE -> {
                        // gPIndex and mN only count moves; drawSegment is always told kind 1.
                        bean.gPIndex++
                        bean.mN++
                        bean.movX = bean.pointX
                        bean.movY = bean.pointY
                        val penColor = bean.gColor
                        if (counter <= 246) {
                            drawSegment(
                                bean,
                                drawView,
                                bean.gScale,
                                bean.gOffsetX,
                                bean.gOffsetY,
                                bean.gWidth,
                                bean.pointX,
                                bean.pointY,
                                bean.pointZ,
                                1
                            )
                            addDotRecord(
                                bean,
                                bean.gCurBookID,
                                bean.gCurPageID,
                                bean.pointX,
                                bean.pointY,
                                bean.pointZ,
                                1,
                                bean.gWidth,
                                penColor,
                                dot.Counter,
                                dot.angle
                            )
                        }
                        // recordPoint gates only the redraw. The dot has already been drawn and
                        // recorded above.
                        if (recordPoint) {
                            //发送点更新页面
                            drawView.postInvalidate()
                        }
                    }
                }
            } else if (dot.type == PenDot.DotType.PEN_UP) {
                // When x or y is zero, the stroke ends at the last down or move point, which is
                // already in view pixels.
                if (dot.x == 0 || dot.y == 0) {
                    bean.pointX = bean.movX
                    bean.pointY = bean.movY
                }
                bean.gPIndex++
                if (counter <= 246) {
                    drawSegment(
                        bean,
                        drawView,
                        bean.gScale,
                        bean.gOffsetX,
                        bean.gOffsetY,
                        bean.gWidth,
                        bean.pointX,
                        bean.pointY,
                        bean.pointZ,
                        2
                    )
                    // Pen-up records store the fixed color 0xffffffff instead of gColor.
                    addDotRecord(
                        bean,
                        bean.gCurBookID,
                        bean.gCurPageID,
                        bean.pointX,
                        bean.pointY,
                        bean.pointZ,
                        2,
                        bean.gWidth,
                        0xffffffff.toInt(),
                        dot.Counter,
                        dot.angle
                    )
                }
                // Clears the position and counters so the next stroke starts from a pen-down with
                // gPIndex back at -1.
                bean.pointX = 0f
                bean.pointY = 0f
                bean.mN = 0
                bean.gPIndex = -1
            }
        }
    }

    /**
     * Replays one page's stored records at gSpeed milliseconds per piece and reports progress to
     * the activity. Thread.sleep blocks the caller, so running this on the main thread freezes it
     * for the whole replay. activity.totalPages is used as the next record index.
     */
    fun replayPageDots(
        activity: RalveRixContentBaseActivity,
        bean: RalveRixProcessBean,
        pageID: Int
    ) {
        // With no records, the replay state is switched off and nothing is drawn.
        if (bean.dotNumber.isEmpty()) {
            activity.isPlaying = false
            return
        }
        // Every page key is visited, but only the key equal to pageID is drawn. isPlaying is set
        // true for each key.
        label@ for (s in bean.dotNumber.keySet()) {
            if (activity.isDestroyed) {
                break@label
            }
            activity.isPlaying = true

            when (s) {
                pageID -> {
                    val dots = bean.dotNumber[s]
                    val totalDots = dots.size

                    // The loop starts at activity.totalPages and bumps it after each piece. A
                    // replay that stopped early picks up at that index when called again, unless
                    // the activity resets the field.
                    while (activity.totalPages < dots.size) {
                        // 检查页面是否被销毁
                        if (activity.isDestroyed) {
                            bean.gPIndex = -1
                            return
                        }
                        
                        // The delay comes before each piece, including the first.
                        Thread.sleep(bean.gSpeed.toLong())
                        val s2 = dots[activity.totalPages]
                        // A pause takes effect after the sleep but before the record is drawn, so
                        // the fetched record is drawn again on the next run.
                        if (activity.isPaused) {
                            bean.gPIndex = -1
                            return
                        }
                        // The drawing target is the layout's first child. A null layout or a child
                        // that isn't a DrawView makes the cast on the next line throw.
                        bean.gPIndex = if (s2.rowCount == 2) 0 else bean.gPIndex++
                        val view = activity.layout?.getChildAt(0) as DrawView
                        drawSegment(
                            bean,
                            view,
                            bean.gScale,
                            bean.gOffsetX,
                            bean.gOffsetY,
                            s2.spacing,
                            s2.offsetX,
                            s2.offsetY,
                            s2.columnCount,
                            s2.rowCount
                        )
                        // Integer division: with 50 records, index 24 gives 48 and the last index,
                        // 49, gives 98. The check below then reports 100.
                        val progress = activity.totalPages * 100 / totalDots
                        activity.updateProgress(progress)
                        
                        // The last record clears isPlaying and forces progress to 100, because the
                        // division never reaches it.
                        if (activity.totalPages + 1 == totalDots) {
                            activity.isPlaying = false
                            activity.updateProgress(100)
                        }

                        // The cursor moves only after a record has been drawn.
                        activity.totalPages++
                    }
                }
            }
        }
        // A normal end, or stopping on a destroyed activity between keys, leaves isPlaying false
        // and gPIndex at -1 for the next stroke.
        activity.isPlaying = false
        bean.gPIndex = -1
    }
}

/*
 * Converts pen-device dots into serializable dot records carrying notebook, page, style and upload
 * state, and converts them back to PenDot. dotToRalveRixDot gives every dot a logical time that
 * strictly rises between calls: live dots use the shared DotTimeRecorder.lastDotTime, and offline
 * dots use a base time plus a counter kept in the companion until resetOfflineTag clears them. For
 * EverBoard dots, page number and page guid come from PageManager. Otherwise they come from the
 * dot itself.
 */
package com.obnevio.ralverix.bean

import com.midera.tqlpencomm.bean.PenDot
import com.obnevio.ralverix.util.BookType
import com.obnevio.ralverix.util.NotebookBindingManager as DotMapper
import com.obnevio.ralverix.util.DotTimeRecorder
import com.obnevio.ralverix.util.PageManager
import com.obnevio.ralverix.util.PenTimeUtils as TimeFormatter
import com.obnevio.ralverix.view.penstyle.PenStyleManager
import com.alibaba.fastjson.annotation.JSONField

import java.io.Serializable
import java.util.concurrent.atomic.AtomicLong

class RalveRixDotData : Serializable {
    var style = ""
    /**
     * 逻辑时间，用来进行展示(可能会有次序，有轨迹停顿的情况)
     */
    var time = 0L
    /**
     * 真实的时间（可能存在重复的时间戳）
     */
    var realDotTime = 0L
    var counter = 0
    var notebook = ""
    var page = 0
    var x = 0
    var y = 0
    var fx = 0
    var fy = 0
    var force = 30
    /**
     * -1 means no stroke type has been set; converted dots hold 0 for down, 1 for move or 2 for
     * up.
     */
    var type = -1
    var thickness: String = PenStyleManager.getDefaultThickness().thicknessStr
    var color: String = PenStyleManager.getDefaultColor().color
    var angle = 0
    var uploadEnum = UploadEnum.UN_UPLOAD

    enum class UploadEnum(var value: String) {
        UN_UPLOAD("0"), //未上传
        UPLOADING("1"), //上传中
        UPLOADED("2");//已上传
    }

    /**
     * fastjson reads and writes this flag under the key is_render.
     */
    @JSONField(name = "is_render")
    var is_render: Boolean = true

    var pageGuid: String? = null

    companion object {
        private const val DEFAULT_TIME = -1L
        /**
         * Shared by all conversions, this is the offset added to the first offline receipt time,
         * and only resetOfflineTag clears it.
         */
        private val offlineCounter = AtomicLong(0L)
        private var mFirstOfflineDotReceiveTime = DEFAULT_TIME
        fun dotToRalveRixDot(
            dot: PenDot,
            isRender: Boolean,
            offline: Boolean = false
        ): RalveRixDotData {
            val ralveRixDotData = RalveRixDotData()
            // 离线点的时间从收到第一个离线点的时间起依次递增
            if (offline) {
                // Only the first offline dot since the last reset fixes the base time.
                if (mFirstOfflineDotReceiveTime == DEFAULT_TIME) {
                    mFirstOfflineDotReceiveTime = System.currentTimeMillis()
                }
                // For example, if the first offline dot arrives at 5000 it gets 5000, the next
                // gets 5001 and the next 5002, however fast they arrive.
                ralveRixDotData.time = mFirstOfflineDotReceiveTime + offlineCounter.getAndIncrement()
            } else {
                val currentTime = System.currentTimeMillis()
                // Live times never repeat or go back: with lastDotTime at 5000 and the clock also
                // reading 5000, the dot gets 5001.
                if (currentTime > DotTimeRecorder.lastDotTime) {
                    DotTimeRecorder.lastDotTime = currentTime
                } else {
                    DotTimeRecorder.lastDotTime += 1
                }
                ralveRixDotData.time = DotTimeRecorder.lastDotTime
            }
            ralveRixDotData.realDotTime = TimeFormatter.normalizeTimestamp(dot.timelong)
            ralveRixDotData.counter = dot.Counter
            ralveRixDotData.notebook = dot.BookID.toString()
            // A dot counts as EverBoard when its book id is either EverBoard id or when the
            // binding manager reports it as one.
            val isEverBoard = dot.BookID == BookType.EVER_BOARD.bookId ||
                    dot.BookID == BookType.EVER_BOARD_PRO.bookId || DotMapper.isEverBoardDot(dot)
            ralveRixDotData.page = when {
                isEverBoard -> if (offline) PageManager.getLastPageNum() else PageManager.getCurPageNum()
                else -> dot.PageID
            }
            // Runs only for live dots, after the page number has been read and before the page
            // guid is read.
            if (!offline) {
                PageManager.initFirstPage(isEverBoard, dot.BookID == BookType.EVER_BOARD_PRO.bookId)
            }
            ralveRixDotData.pageGuid = when {
                isEverBoard -> if (offline) PageManager.getLastPageGuid() else PageManager.getCurPageGuid()
                else -> dot.PageID.toString()
            }
            ralveRixDotData.x = dot.x
            ralveRixDotData.y = dot.y
            ralveRixDotData.fx = dot.fx
            ralveRixDotData.fy = dot.fy
            ralveRixDotData.force = dot.force
            val type = when (dot.type) {
                PenDot.DotType.PEN_DOWN -> 0
                PenDot.DotType.PEN_MOVE -> 1
                PenDot.DotType.PEN_UP -> 2
                else -> -1
            }
            // Any dot type other than down, move or up ends up as 1, a move.
            ralveRixDotData.type = when (type) {
                0 -> 0
                1 -> 1
                2 -> 2
                else -> 1
            }
            // Offline dots outside EverBoard get the default style; all others take
            // PenStyleManager's current style, with true passed for live dots.
            ralveRixDotData.thickness = if (offline && !isEverBoard) {
                PenStyleManager.getDefaultThickness().thicknessStr
            } else {
                PenStyleManager.currentThickness(!offline).thicknessStr
            }
            ralveRixDotData.color = if (offline && !isEverBoard) {
                PenStyleManager.getDefaultColor().color
            } else {
                PenStyleManager.currentColor(!offline).color
            }
            ralveRixDotData.angle = dot.angle
            ralveRixDotData.is_render = isRender

            return ralveRixDotData
        }

        /**
         * Rebuilds a PenDot from the counter, page, logical time, coordinates, force and angle.
         * Notebook, page guid and style are not carried over, and any type other than 0 or 1
         * becomes PEN_UP.
         */
        fun ralveRixDotDataToDot(pagedDot: RalveRixDotData): PenDot {
            return PenDot(
                pagedDot.counter, 0, 0, 0,
                pagedDot.page, pagedDot.time, pagedDot.x, pagedDot.y, pagedDot.fx, pagedDot.fy,
                pagedDot.force, pagedDot.angle,
                when (pagedDot.type) {
                    0 -> PenDot.DotType.PEN_DOWN
                    1 -> PenDot.DotType.PEN_MOVE
                    else -> PenDot.DotType.PEN_UP
                }
            )
        }

        /**
         * Call this before a new offline batch so its times restart from the receipt time of that
         * batch's first dot.
         */
        fun resetOfflineTag() {
            offlineCounter.set(0)
            mFirstOfflineDotReceiveTime = DEFAULT_TIME
        }
    }

    /**
     * Leaves out thickness, color, pageGuid, upload state and the render flag.
     */
    override fun toString(): String {
        return "RalveRixDotData" +
                " - style:" + style +
                ",time:" + time +
                ",realDotTime:" + realDotTime +
                ",counter:" + counter +
                ",notebook:" + notebook +
                ",page:" + page +
                ",x:" + x +
                ",y:" + y +
                ",fx:" + fx +
                ",fy:" + fy +
                ",force:" + force +
                ",type:" + type +
                ",angle:" + angle
    }
}

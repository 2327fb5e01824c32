package com.obnevio.ralverix.util

import app.ble.pen.PenDot
import com.obnevio.ralverix.bean.RalveRixDotData
import com.obnevio.ralverix.data.RalveRixDataBase
import com.obnevio.ralverix.notebook.PenInfoListener
import com.midera.tqlpencomm.bean.PenDot as TqlPenDot

/**
 * Keeps the dots the connected pen reports (RalveRixConnectPresenter): live dots are matched to
 * their notebook and cached for writing (RalveRixDataBase.cacheDot writes a stroke at its pen-up),
 * and the open notebook screen hears each one; offline dots are queued for the offline worker
 * (RalveRixDataBase.addDot, drained by startOfflineThread) with offline times.
 */
object DotRecorder {

    /** A new offline transfer: offline dots get times counted from its first dot again. */
    @JvmStatic
    fun beginOfflineSync() {
        RalveRixDotData.resetOfflineTag()
    }

    @JvmStatic
    fun onDotCreated(dot: PenDot, listener: PenInfoListener?) {
        RalveRixDataBase.cacheDot(toStoredDot(dot, false))
        listener?.onPenInfoChanged(dot)
    }

    @JvmStatic
    fun saveDotLocally(dot: PenDot) {
        RalveRixDataBase.addDot(toStoredDot(dot, true))
    }

    private fun toStoredDot(dot: PenDot, offline: Boolean): RalveRixDotData {
        val type = when (dot.type) {
            PenDot.DotType.PEN_DOWN -> TqlPenDot.DotType.PEN_DOWN
            PenDot.DotType.PEN_UP -> TqlPenDot.DotType.PEN_UP
            else -> TqlPenDot.DotType.PEN_MOVE
        }
        val tqlDot = TqlPenDot(
            dot.Counter, dot.SectionID, dot.OwnerID, dot.BookID, dot.PageID, dot.timelong,
            dot.x, dot.y, dot.fx, dot.fy, dot.force, dot.angle, type
        )
        tqlDot.color = dot.color
        val stored = RalveRixDotData.dotToRalveRixDot(tqlDot, true, offline)
        val match = NotebookBindingManager.matchNoteBookForDot(tqlDot)
        stored.notebook = match.first
        stored.style = match.second.toString()
        stored.uploadEnum = RalveRixDotData.UploadEnum.UN_UPLOAD
        return stored
    }
}

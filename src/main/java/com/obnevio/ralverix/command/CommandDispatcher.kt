/*
 * Routes each pen dot. Dots off the normal board page go to ProCommandRouter, and dots from other
 * books are passed through. Board dots either open the real-time activity, when commands are
 * disabled and the pen is online, or are resolved into a PenCommand and applied by the online or
 * offline handler singleton. trackCommand throttles repeats of each command by dot timestamp,
 * records a tracking event, then runs its callback. The enabled flag and the per-command last
 * times are process-wide state shared by every caller.
 */
package com.obnevio.ralverix.command

import androidx.collection.ArrayMap
import com.evernote.client.tracker.Tracker
import com.midera.tqlpencomm.bean.PenDot
import com.obnevio.coupon.controller.isRalveRixPreferred
import com.obnevio.ralverix.activity.RalveRixContentRealTimeActivity
import com.obnevio.ralverix.command.pro.ProCommandRouter
import com.obnevio.ralverix.util.BookType
import com.obnevio.ralverix.util.EverBoardType
import com.obnevio.ralverix.util.NotebookBindingManager
import logging3.Timber as Logger
import app.sync.SyncUtils as TrackingParams

object CommandDispatcher {
    /**
     * Read from isRalveRixPreferred() once when the object is first used; after that only
     * setEnabled changes it.
     */
    private var enabled: Boolean = isRalveRixPreferred()
    /**
     * Compared against differences of PenDot.timelong, so it is in that field's units.
     */
    private const val EVER_PEN_LAUNCH_TIME_OUT = 1000

    /**
     * Holds one last accepted timestamp per command, so different commands never throttle each
     * other.
     */
    private val commandLastResponseTime: Lazy<ArrayMap<PenCommand, Long>> = lazy { ArrayMap<PenCommand, Long>() }

    // Repeats of the same command within the time-out are ignored.
    fun PenCommand.trackCommand(dot: PenDot, isOnline: Boolean, callback: (() -> Unit)?): Boolean {
        // -1 marks a command that has never been accepted.
        val lastResponseTime = commandLastResponseTime.value.getOrDefault(this, -1L)
        val now = dot.timelong
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "RALVERIX::command:: $this lastResponseTime:$lastResponseTime; ${now - lastResponseTime} ")
        }
        // Example: if the last accepted time was 5000, a dot at 5600 differs by 600 and is
        // ignored, while one at 6000 differs by 1000 and is accepted.
        if (lastResponseTime == -1L || ((now - lastResponseTime) >= EVER_PEN_LAUNCH_TIME_OUT)) {
            commandLastResponseTime.value[this] = now
            // NORMAL_POINT and INVALID_POINT map to null, so they send no event but still run the
            // callback.
            val arg = when (this) {
                PenCommand.THIN -> "thin"
                PenCommand.MEDIUM -> "middle"
                PenCommand.WIDE -> "thick"
                PenCommand.RED -> "red"
                PenCommand.BLUE -> "blue"
                PenCommand.BLACK -> "black"
                PenCommand.OCR -> "ocr"
                PenCommand.PAGE_UP -> "previous_page"
                PenCommand.PAGE_DOWN -> "next_page"
                PenCommand.SAVE_AS_NOTE -> "new_page"
                else -> null
            }

            if (arg != null) {
                val suffix = if (isOnline) "online" else "offline"
                // For example, MEDIUM online becomes "middle_online".
                val argWithSuffix = StringBuilder(arg).append('_').append(suffix).toString()
                val params = HashMap<String, String>()
                TrackingParams.putUserId(params, "user_id")
                Tracker.trackEvent("yx_pen", "board", argWithSuffix, null, params)
            }
            callback?.invoke()
        }

        // Returns false whether the command was accepted or ignored.
        return false
    }

    fun setEnabled(value: Boolean) {
        enabled = value
    }

    fun dispatch(dot: PenDot, isOnline: Boolean): Boolean {
        // Any dot whose PageID differs from the normal board pid is answered by ProCommandRouter.
        if ((dot.PageID == EverBoardType.EverBoardNormal.pid).not()) {
            return ProCommandRouter.dispatch(dot, isOnline)
        }

        val type = dot.BookID
        // Dots from neither board book that NotebookBindingManager does not treat as board dots
        // return true without resolving a command.
        if (type != BookType.EVER_BOARD.bookId && type != BookType.EVER_BOARD_PRO.bookId && !NotebookBindingManager.isEverBoardDot(dot)) {
            return true
        }

        // The isLaunching check keeps a stream of online dots from starting the activity again
        // while it is already launching.
        if (enabled.not() && !RalveRixContentRealTimeActivity.isLaunching && isOnline) {
            RalveRixContentRealTimeActivity.startFromTopEverBoard()
        }
        if (enabled) {
            val command = PenCommandResolver.resolveCommand(dot)
            // The first dot of each mode creates that handler and registers it as the shared
            // instance.
            val processed = if (isOnline) {
                (OnlineCommandHandler.getInstance() ?: OnlineCommandHandler().apply { OnlineCommandHandler.setInstance(this) }).applyPenStyle(dot, command)
            } else {
                (OfflineCommandHandler.getInstance() ?: OfflineCommandHandler().apply { OfflineCommandHandler.setInstance(this) }).applyPenStyle(dot, command)
            }
            // The base handler returns false for every command except NORMAL_POINT.
            if (!processed) {
                return false
            }
        }
        return true
    }

}

/*
 * Sits between raw pen dots and the Pro command handlers. dispatch filters for board dots,
 * resolves a command with ProCommandResolver and passes it to a lazily created online or offline
 * handler. Those handlers call route, which drops repeats, logs a tracking event and runs the
 * action. The enabled flag and the per-command timestamps are process-wide state.
 */
package com.obnevio.ralverix.command.pro

import androidx.collection.ArrayMap
import app.sync.SyncUtils
import com.evernote.client.tracker.Tracker
import com.midera.tqlpencomm.bean.PenDot
import com.obnevio.coupon.controller.isRalveRixPreferred
import com.obnevio.ralverix.activity.RalveRixContentRealTimeActivity
import com.obnevio.ralverix.util.BookType
import com.obnevio.ralverix.util.NotebookBindingManager
import logging3.Timber as Logger

object ProCommandRouter {
    /**
     * 开启EverPen Pro的判定,仅在初始化时判定一次.
     */
    private var enabled: Boolean = isRalveRixPreferred()

    /**
     * Holds the dot time of the last accepted press for each command; a rejected press does not
     * update it.
     */
    private val lastResponseTimes: Lazy<ArrayMap<ProPenCommand, Long>> =
        lazy { ArrayMap<ProPenCommand, Long>() }

    fun route(
        command: ProPenCommand,
        dot: PenDot,
        online: Boolean,
        action: (() -> Unit)?
    ): Boolean {
        // -1 marks a command that has never run, so the first press always passes. Example: last
        // at 5000 and now at 5800 gives 800 < 1000, so it is dropped; now at 6000 is accepted.
        val lastResponseTime = lastResponseTimes.value.getOrDefault(command, -1L)
        val currentTime: Long = dot.timelong
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "RALVERIX::command:: $command lastResponseTime:${lastResponseTime.toString()}; ${currentTime - lastResponseTime} ")
        }
        // A command is valid only if the last one ran at least 1000ms before.
        if (lastResponseTime != -1L && currentTime - lastResponseTime < 1000) {
            return false
        }
        // The time is stored before the action runs, so a failing action still starts the 1000 ms
        // window.
        lastResponseTimes.value[command] = currentTime
        // The event name combines the command and the mode, for example "thin_online"; commands
        // without a name send no event.
        val extra: String? = when(command) {
            ProPenCommand.THIN -> "thin"
            ProPenCommand.MEDIUM -> "middle"
            ProPenCommand.WIDE -> "thick"
            ProPenCommand.RED -> "red"
            ProPenCommand.BLUE -> "blue"
            ProPenCommand.BLACK -> "black"
            ProPenCommand.OCR -> "ocr"
            ProPenCommand.PAGE_UP -> "previous_page"
            ProPenCommand.PAGE_DOWN -> "next_page"
            ProPenCommand.SAVE_AS_NOTE -> "new_page"
            else -> null
        }?.let { it + '_' + (if (online) "online" else "offline") }
        extra?.let {
            val map = HashMap<String, String>()
            SyncUtils.putUserId(map, "user_id")
            Tracker.trackEvent("yx_pen", "board", extra, null, map)
        }
        action?.invoke()
        // Always false, so callers can't tell an accepted command from a dropped one.
        return false
    }

    fun dispatch(dot: PenDot, online: Boolean): Boolean {
        // Dots from other books return true at once and go to normal drawing.
        if (dot.BookID == BookType.EVER_BOARD.bookId || dot.BookID == BookType.EVER_BOARD_PRO.bookId || NotebookBindingManager.isEverBoardDot(
                dot
            )
        ) {
            // While Pro mode is off, an online board dot opens the real-time screen unless it is
            // already launching, and the dot is still returned as normal.
            if (!enabled) {
                if (!RalveRixContentRealTimeActivity.isLaunching && online)
                    RalveRixContentRealTimeActivity.startFromTopEverBoardPro()
            }
        } else {
            return true
        }
        if (!enabled) {
            return true
        }
        // Resolution runs only when Pro mode is on, because the resolver's per-stroke state
        // depends on seeing every dot of the stroke.
        val command = ProCommandResolver.resolve(dot)
        return if (online) {
            // Double-checked creation: the instance is re-read inside the lock, so concurrent
            // first calls share one handler.
            ProPenCommand2.instance
                ?: synchronized(ProPenCommand2) {
                    ProPenCommand2.instance ?: ProPenCommand2().apply { ProPenCommand2.instance = this }
                }
        } else {
            ProOfflineCommandHandler.getInstance()
                ?: synchronized(ProOfflineCommandHandler) {
                    ProOfflineCommandHandler.getInstance() ?: ProOfflineCommandHandler().apply { ProOfflineCommandHandler.setInstance(this) }
                }
        }.onCommand(dot, command)
    }

    fun setEnabled(value: Boolean) {
        enabled = value
    }
}

/*
 * Turns a down–move–up sequence of dots into at most one command. The down dot picks the command
 * strip under the pen, and later dots check that the pen stayed inside it. The command fires only
 * on the up dot. Both fields persist between calls and are reset by each PEN_DOWN, so dots must
 * arrive in stroke order.
 */
package com.obnevio.ralverix.command.pro

import com.midera.tqlpencomm.bean.PenDot
import logging3.Timber as Logger

/**
 * 判断是否执行过命令. 因find on down后会跟follow on move,找到后造成干扰.
 */
object ProCommandResolver {
    /**
     * Starts true and can only turn false during a stroke; once the pen leaves the area, that
     * stroke cannot fire.
     */
    private var pendingFlag: Boolean = true
    private var currentCommand: ProPenCommand? = null

    private fun isInArea(dot: PenDot): Boolean {
        val command = currentCommand ?: return false
        // Accepted y values are 5 to 10, the same band that resolve checks on down.
        if (dot.y < 5 || dot.y >= 11) { // Y轴映射的判定区间.
            return false
        }
        if (dot.x in command.startX..command.endX) {
            return true
        }
        return false
    }

    fun resolve(dot: PenDot): ProPenCommand {
        return when (dot.type) {
            PenDot.DotType.PEN_DOWN -> {
                var command: ProPenCommand? = null
                run direct@{
                    ProPenCommand.values().forEach {
                        // The y check does not depend on the entry, so it ends the search on the
                        // first iteration whenever y is out of band.
                        if (dot.y < 5 || dot.y >= 11) {
                            command = null
                            return@direct
                        }
                        if (dot.x in it.startX..it.endX) {
                            // Ambiguous hits cancel the stroke. The empty ranges of NORMAL_POINT
                            // and INVALID_POINT, where start is greater than end, never match.
                            if (null != command) { // 已经找到一个了.再找到一个.认为Invalid.
                                command = null
                                return@direct
                            } else {
                                command = it
                            }
                        }
                    }
                }
                currentCommand = command
                pendingFlag = true
                // A down on a command returns INVALID_POINT so that it is not drawn; the command
                // itself waits for PEN_UP.
                if (null == command) {
                    ProPenCommand.NORMAL_POINT
                } else {
                    ProPenCommand.INVALID_POINT
                }
            }
            PenDot.DotType.PEN_MOVE -> {
                // 在Move时,首个一定是Down.前面已经处理过Down.
                // 若Down时找到了命令,返回Invalid.
                if (null == currentCommand) {
                    ProPenCommand.NORMAL_POINT
                } else {
                    // Example: a down at x=20, y=7 selects RED (17..27). A move to x=30 sets the
                    // flag false, so the up returns INVALID_POINT even if it comes back to x=25.
                    if (pendingFlag) { // 当前命令还在Pending时检查是否还在原来的区域内.
                        pendingFlag = isInArea(dot)
                    }
                    ProPenCommand.INVALID_POINT
                }
            }
            PenDot.DotType.PEN_UP -> {
                // 因每次触摸的Down,UP都在,
                // 当换为其他区域时,Move后,此处的Flag即为false.
                if (null == currentCommand) {
                    ProPenCommand.NORMAL_POINT
                } else {
                    if (pendingFlag) {
                        pendingFlag = isInArea(dot)
                    }
                    // If the pen stayed in the strip, the stored command is returned.
                    // currentCommand is not cleared here, so a PEN_MOVE or PEN_UP without a fresh
                    // PEN_DOWN is checked against the old command.
                    if (pendingFlag) {
                        if (Logger.isLoggable(4, null)) {
                            Logger.log(4, null, null, "yx_bluetooth" + "RALVERIX:: toCommand $currentCommand")
                        }
                        currentCommand ?: ProPenCommand.NORMAL_POINT
                    } else {
                        ProPenCommand.INVALID_POINT
                    }
                }
            }
            else -> ProPenCommand.INVALID_POINT
        }
    }
}

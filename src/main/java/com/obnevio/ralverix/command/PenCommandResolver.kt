/*
 * Turns a pen stroke into a command. A pen-down dot in row y 18..23 picks the command whose x
 * range holds it. Move and up dots then check that the pen stays inside that same button, and
 * pen-up emits the command only if it never left. Strokes that begin outside every button yield
 * NORMAL_POINT throughout. Because the state lives in the companion, dots must arrive in down,
 * move, up order, one stroke at a time.
 */
package com.obnevio.ralverix.command

import com.midera.tqlpencomm.bean.PenDot
import logging3.Timber as Logger

class PenCommandResolver {
    companion object {
        /**
         * Turns false at the first dot that leaves the chosen button and stays false until the
         * next pen-down.
         */
        private var needsCheck = true
        private var lastCommand: PenCommand? = null

        /**
         * Returns false when the stroke did not start on a button.
         */
        private fun isInCommandRegion(it: PenDot): Boolean {
            return lastCommand?.let { command ->
                val isMoveRegionValid = it.y in 18..23
                val isMoveXValid = (it.x in command.startX..command.endX)
                isMoveRegionValid && isMoveXValid
            } ?: false
        }

        fun resolveCommand(dot: PenDot): PenCommand {
            return when (dot.type) {
                PenDot.DotType.PEN_DOWN -> {
                    // The ranges do not overlap, so at most one command matches; none gives null.
                    // Example: x 40, y 20 gives BLUE, while x 35 falls in the gap between RED and
                    // BLUE and gives null.
                    lastCommand = PenCommand.values().singleOrNull { command ->
                        val isDownRegionValid = dot.y in 18..23
                        val isDownXValid = (dot.x in command.startX..command.endX)
                        return@singleOrNull isDownRegionValid && isDownXValid
                    }
                    needsCheck = true
                    // A pen-down on a button is reported as INVALID_POINT rather than a normal
                    // point.
                    return if (lastCommand == null) PenCommand.NORMAL_POINT else PenCommand.INVALID_POINT
                }
                PenDot.DotType.PEN_MOVE -> {
                    return if (lastCommand == null) PenCommand.NORMAL_POINT
                    else {
                        if (needsCheck) {
                            needsCheck = isInCommandRegion(dot)
                        }
                        PenCommand.INVALID_POINT
                    }
                }
                PenDot.DotType.PEN_UP -> {
                    if (lastCommand == null) {
                        return PenCommand.NORMAL_POINT
                    }
                    // Example: down at x 70 on THIN, a move to x 80 clears needsCheck, so this
                    // pen-up returns INVALID_POINT and the command is dropped.
                    if (needsCheck) {
                        needsCheck = isInCommandRegion(dot)
                    }
                    if (needsCheck) {
                        if (Logger.isLoggable(4, null)) {
                            Logger.log(4, null, null, "yx_bluetooth" + "RALVERIX:: toCommand $lastCommand")
                        }
                        // lastCommand is not cleared here; it is kept until the next pen-down
                        // replaces it.
                        return lastCommand ?: PenCommand.NORMAL_POINT
                    }
                    return PenCommand.INVALID_POINT
                }
                else -> PenCommand.INVALID_POINT
            }
        }
    }

}

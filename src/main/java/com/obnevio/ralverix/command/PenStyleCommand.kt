/*
 * Applies a resolved command as a pen style change. Thickness and colour commands go through
 * trackCommand, which posts the new style to PenStyleManager only when the command is not a
 * throttled repeat. Any instance that is not an OfflineCommandHandler counts as online, both for
 * tracking and for the post.
 */
package com.obnevio.ralverix.command

import com.midera.tqlpencomm.bean.PenDot
import com.obnevio.ralverix.command.CommandDispatcher.trackCommand
import com.obnevio.ralverix.view.penstyle.PenColor
import com.obnevio.ralverix.view.penstyle.PenStyleManager
import com.obnevio.ralverix.view.penstyle.PenThickness

open class PenStyleCommand {

    /**
     * Returns true only for NORMAL_POINT, which lets CommandDispatcher.dispatch return true; every
     * other command returns false.
     */
    open fun applyPenStyle(dot: PenDot, command: PenCommand): Boolean {
        when (command) {
            PenCommand.NORMAL_POINT -> return true
            PenCommand.THIN -> {
                // The lambda is the callback that trackCommand runs only when it accepts the
                // command.
                command.trackCommand(dot, this !is OfflineCommandHandler) {
                    PenStyleManager.postThickness(PenThickness.THIN, this !is OfflineCommandHandler)
                }
            }
            PenCommand.MEDIUM -> {
                command.trackCommand(dot, this !is OfflineCommandHandler) {
                    PenStyleManager.postThickness(PenThickness.MEDIUM, this !is OfflineCommandHandler)
                }
            }
            PenCommand.WIDE -> {
                command.trackCommand(dot, this !is OfflineCommandHandler) {
                    PenStyleManager.postThickness(PenThickness.WIDE, this !is OfflineCommandHandler)
                }
            }
            PenCommand.RED -> {
                command.trackCommand(dot, this !is OfflineCommandHandler) {
                    PenStyleManager.postColor(PenColor.DARK_RED, this !is OfflineCommandHandler)
                }
            }
            PenCommand.BLUE -> {
                command.trackCommand(dot, this !is OfflineCommandHandler) {
                    PenStyleManager.postColor(PenColor.DARK_BLUE, this !is OfflineCommandHandler)
                }
            }
            PenCommand.BLACK -> {
                command.trackCommand(dot, this !is OfflineCommandHandler) {
                    PenStyleManager.postColor(PenColor.DARK_BLACK, this !is OfflineCommandHandler)
                }
            }
            else -> {
            }
        }
        // The result of trackCommand is ignored, so accepted and throttled commands both end here
        // with false.
        return false
    }
}

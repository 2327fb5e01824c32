/*
 * Maps the thickness and colour commands to PenStyleManager updates through
 * ProCommandRouter.route, which applies the debounce and tracking before the action runs.
 * Subclasses handle the page and OCR commands first and then call this method for the style
 * commands. The online flag is derived from the receiver's type, so a ProOfflineCommandHandler
 * posts styles as offline.
 */
package com.obnevio.ralverix.command.pro

import com.midera.tqlpencomm.bean.PenDot
import com.obnevio.ralverix.view.penstyle.PenColor
import com.obnevio.ralverix.view.penstyle.PenStyleManager
import com.obnevio.ralverix.view.penstyle.PenThickness

open class ProCommandBase {

    /**
     * Returns true only for NORMAL_POINT, so the caller keeps treating the dot as ink; every
     * command, including an accepted one, returns false.
     */
    open fun onCommand(dot: PenDot, command: ProPenCommand): Boolean {
        when (command) {
            ProPenCommand.NORMAL_POINT -> {
                return true
            }

            ProPenCommand.THIN -> {
                // route's return value is ignored; a press within 1000 ms of the same command is
                // dropped inside route without running the lambda.
                ProCommandRouter.route(command, dot, this !is ProOfflineCommandHandler) {
                    PenStyleManager.postThickness(PenThickness.THIN, this !is ProOfflineCommandHandler)
                }
            }

            ProPenCommand.MEDIUM -> {
                ProCommandRouter.route(command, dot, this !is ProOfflineCommandHandler) {
                    PenStyleManager.postThickness(PenThickness.MEDIUM, this !is ProOfflineCommandHandler)
                }
            }

            ProPenCommand.WIDE -> {
                ProCommandRouter.route(command, dot, this !is ProOfflineCommandHandler) {
                    PenStyleManager.postThickness(PenThickness.WIDE, this !is ProOfflineCommandHandler)
                }
            }

            ProPenCommand.RED -> {
                ProCommandRouter.route(command, dot, this !is ProOfflineCommandHandler) {
                    PenStyleManager.postColor(PenColor.DARK_RED, this !is ProOfflineCommandHandler)
                }
            }

            ProPenCommand.BLUE -> {
                ProCommandRouter.route(command, dot, this !is ProOfflineCommandHandler) {
                    PenStyleManager.postColor(PenColor.DARK_BLUE, this !is ProOfflineCommandHandler)
                }
            }

            ProPenCommand.BLACK -> {
                ProCommandRouter.route(command, dot, this !is ProOfflineCommandHandler) {
                    PenStyleManager.postColor(PenColor.DARK_BLACK, this !is ProOfflineCommandHandler)
                }
            }
            else -> {
            }
        }
        // Reached by all style commands and by INVALID_POINT, so these dots are consumed rather
        // than drawn.
        return false
    }

}

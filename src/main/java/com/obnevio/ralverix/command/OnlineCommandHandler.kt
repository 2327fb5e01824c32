/*
 * Routes online board commands: OCR, page up, page down and save-as-note each go to trackCommand
 * with an action that launches the preview or changes or creates a page, and then the shared style
 * handling in the superclass runs. Any other command except INVALID_POINT also brings the
 * real-time activity to the front after the superclass call. The singleton in the companion object
 * is only stored and returned here; callers create it and set it.
 */
package com.obnevio.ralverix.command

import com.obnevio.ralverix.command.CommandDispatcher.trackCommand
import com.midera.tqlpencomm.bean.PenDot
import com.obnevio.ralverix.activity.RalveRixContentPreviewActivity
import com.obnevio.ralverix.activity.RalveRixContentRealTimeActivity
import com.obnevio.ralverix.util.PageManager

/**
 * Handles board commands received while the pen is online.
 */
class OnlineCommandHandler : PenStyleCommand() {

    override fun applyPenStyle(dot: PenDot, command: PenCommand): Boolean {

        // Cleared by the four board commands, so that only other commands trigger
        // startFromTopEverBoard.
        var performTopRequired = true

        when (command) {

            PenCommand.OCR -> {
                // This class does not extend OfflineCommandHandler, so the online flag passed here
                // is always true.
                command.trackCommand(dot, this !is OfflineCommandHandler) {
                    RalveRixContentPreviewActivity.launchEverBoard()
                }
                performTopRequired = false
            }

            PenCommand.PAGE_UP -> {
                command.trackCommand(dot, this !is OfflineCommandHandler) {
                    PageManager.pageUp(isEverBoardPro = false)
                }
                performTopRequired = false
            }

            PenCommand.PAGE_DOWN -> {
                command.trackCommand(dot, this !is OfflineCommandHandler) {
                    PageManager.pageDown(isEverBoardPro = false)
                }
                performTopRequired = false
            }

            PenCommand.SAVE_AS_NOTE -> {
                command.trackCommand(dot, this !is OfflineCommandHandler) {
                    PageManager.obtainPage(async = true, isEverBoardPro = false)
                }
                performTopRequired = false
            }
            else -> {
            }
        }

        // The superclass runs before the activity launch, and its result is returned unchanged
        // whatever the launch check decides.
        val around = super.applyPenStyle(dot, command)
        // INVALID_POINT is skipped, so a dot that the command logic rejected does not bring the
        // real-time screen forward.
        if (performTopRequired && command != PenCommand.INVALID_POINT) {
            RalveRixContentRealTimeActivity.startFromTopEverBoard()
        }
        return around
    }

    companion object {
        @Volatile
        private var instance: OnlineCommandHandler? = null

        fun getInstance(): OnlineCommandHandler? = OnlineCommandHandler.instance

        fun setInstance(handler: OnlineCommandHandler?) {
            OnlineCommandHandler.instance = handler
        }
    }

}

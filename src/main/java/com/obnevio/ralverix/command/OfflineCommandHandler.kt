package com.obnevio.ralverix.command

import com.obnevio.ralverix.command.CommandDispatcher.trackCommand
import com.midera.tqlpencomm.bean.PenDot
import com.obnevio.ralverix.util.PageManager
import com.obnevio.ralverix.view.penstyle.PenStyleManager

/**
 * Offline handler: tracks the commands and starts a new local page on save.
 */
class OfflineCommandHandler : PenStyleCommand() {
    /**
     * Offline board commands are only tracked with online set to false; OCR and paging have no
     * action here. Every command still reaches the base class afterwards.
     */
    override fun applyPenStyle(dot: PenDot, command: PenCommand): Boolean {

        when (command) {
            PenCommand.OCR -> {
                command.trackCommand(dot, false, null)
            }

            PenCommand.PAGE_UP -> {
                command.trackCommand(dot, false, null)
            }
            PenCommand.PAGE_DOWN -> {
                command.trackCommand(dot, false, null)
            }

            PenCommand.SAVE_AS_NOTE -> {
                command.trackCommand(dot, false) {
                    // Reset pen style
                    PenStyleManager.resetDefaults()
                    // Runs after the style reset, so the new page starts with default style.
                    PageManager.obtainPage(async = true, isEverBoardPro = false)
                }
            }

            else -> {
            }
        }
        return super.applyPenStyle(dot, command)
    }

    /**
     * Holds one shared handler; getInstance returns null until setInstance has been called.
     */
    companion object {
        @Volatile
        private var instance: OfflineCommandHandler? = null

        fun getInstance() = instance

        fun setInstance(handler: OfflineCommandHandler?) {
            instance = handler
        }
    }
}

package com.obnevio.ralverix.command.pro

import com.midera.tqlpencomm.bean.PenDot
import com.obnevio.ralverix.util.PageManager
import com.obnevio.ralverix.view.penstyle.PenStyleManager

/**
 * Offline handler: tracks the commands and saves a new page to the note on save;
 * pen style commands (red, blue, ...) are handled by the base class.
 */
class ProOfflineCommandHandler : ProCommandBase() {
    /**
     * Offline, OCR and paging are only tracked and debounced; nothing else happens.
     */
    override fun onCommand(dot: PenDot, command: ProPenCommand): Boolean {

        when (command) {
            ProPenCommand.OCR -> {
                ProCommandRouter.route(command, dot, false, null)
            }

            ProPenCommand.PAGE_UP -> {
                ProCommandRouter.route(command, dot, false, null)
            }
            ProPenCommand.PAGE_DOWN -> {
                ProCommandRouter.route(command, dot, false, null)
            }

            ProPenCommand.SAVE_AS_NOTE -> {
                // The style reset comes first so the new page starts with defaults; the page is
                // created on the main thread (async false).
                ProCommandRouter.route(command, dot, false) {
                  // Reset pen style
                    PenStyleManager.resetDefaults()
                    PageManager.obtainPage(async = false, isEverBoardPro = true)
                }
            }

            else -> {
            }
        }
        // Style commands are applied by the base class; SAVE_AS_NOTE and the board commands hit
        // its else branch, so route is not called twice.
        return super.onCommand(dot, command)
    }


    companion object {
        @Volatile
        private var instance: ProOfflineCommandHandler? = null

        fun getInstance(): ProOfflineCommandHandler? {
            return instance
        }

        fun setInstance(handler: ProOfflineCommandHandler?) {
            instance = handler
        }
    }
}

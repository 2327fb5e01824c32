/*
 * Handles Pro pen commands. OCR, page up, page down and save-as-note each go to ProCommandRouter
 * with the action to run, and none of these four opens the realtime screen. Every command, routed
 * or not, is then passed to ProCommandBase.onCommand, and the base class's result is what this
 * method returns.
 */
package com.obnevio.ralverix.command.pro

import com.midera.tqlpencomm.bean.PenDot
import com.obnevio.ralverix.activity.RalveRixContentPreviewActivity
import com.obnevio.ralverix.activity.RalveRixContentRealTimeActivity
import com.obnevio.ralverix.util.PageManager

internal class ProPenCommand2 : ProCommandBase() {

    companion object {
        @Volatile
        var instance: ProPenCommand2? = null
    }

    override fun onCommand(penDot: PenDot, command: ProPenCommand): Boolean {
        var needEnterReal = true
        when (command) {
            ProPenCommand.OCR -> {
                // The third argument is true unless this object is a ProOfflineCommandHandler. The
                // same check is repeated for each routed command.
                ProCommandRouter.route(command, penDot, this !is ProOfflineCommandHandler) {
                    RalveRixContentPreviewActivity.startOcr()
                }
                needEnterReal = false
            }
            ProPenCommand.PAGE_UP -> {
                ProCommandRouter.route(command, penDot, this !is ProOfflineCommandHandler) {
                    PageManager.pageUp(true)
                }
                needEnterReal = false
            }
            ProPenCommand.PAGE_DOWN -> {
                ProCommandRouter.route(command, penDot, this !is ProOfflineCommandHandler) {
                    PageManager.pageDown(true)
                }
                needEnterReal = false
            }
            ProPenCommand.SAVE_AS_NOTE -> {
                ProCommandRouter.route(command, penDot, this !is ProOfflineCommandHandler) {
                    PageManager.obtainPage(true, true, true)
                }
                needEnterReal = false
            }
            else -> {
                // 其余按原逻辑
            }
        }
        val handled = super.onCommand(penDot, command)
        // Only commands outside the four routed ones, and other than INVALID_POINT, open the
        // realtime activity. For example, PAGE_UP does not open it, and neither does
        // INVALID_POINT.
        if (needEnterReal && command != ProPenCommand.INVALID_POINT) {
            RalveRixContentRealTimeActivity.startFromTopEverBoardPro()
        }
        return handled
    }

}

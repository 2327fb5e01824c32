/*
 * Sends the mind map switch-mode command with the caller's data string over the given bridge,
 * suspending until the executor returns, then discards the Int result.
 */
package com.obnevio.mindmap

import com.evernote.note.composer.richtext.ce.CeBridgeExecutor as CeCommandExecutor
import com.evernote.note.composer.richtext.ce.CeJavascriptBridge
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand

internal suspend fun execSwitchModeCommand(jsBridge: CeJavascriptBridge?, data: String) {
    CeCommandExecutor.exec<Int>(jsBridge, CeJavascriptCommand.CeCommand.MIND_MAP_SWITCH_MODE, data = data)
}

/*
 * Sends mind-map switch-mode data to the editor's JavaScript bridge as the MIND_MAP_SWITCH_MODE
 * command, from a suspending call.
 */
package com.obnevio.peltelio.outline.viewmodel

import com.evernote.note.composer.richtext.ce.CeJavascriptBridge
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand
import com.evernote.note.composer.richtext.ce.exec

internal suspend fun execSwitchModeCommand(jsBridge : CeJavascriptBridge, data : String){
    // the second argument keeps its default value
    jsBridge.exec(CeJavascriptCommand.CeCommand.MIND_MAP_SWITCH_MODE, data = data)
}

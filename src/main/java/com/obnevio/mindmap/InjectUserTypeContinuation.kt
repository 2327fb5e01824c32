/*
 * Suspends while the account type, wrapped in single quotes as a JavaScript string literal, is
 * sent as the mind map account-type command over the fragment's composer bridge.
 */
package com.obnevio.mindmap

import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.note.composer.richtext.ce.CeBridgeExecutor as CeCommandExecutor
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand

internal suspend fun injectUserType(fragment: MindMapFragment) {
    (fragment.composer as RichTextComposerCe?)?.bridge?.run {
        CeCommandExecutor.exec<Int>(
            this,
            CeJavascriptCommand.CeCommand.MIND_MAP_ACCOUNT_TYPE,
            data = "'${fragment.account.accountType.toStringValue()}'"
        ) as Int?
    }
}

/*
 * Logs the new editor mode at level 4 on each invocation, when that level is loggable.
 */
package com.evernote.android.ce

import logging3.Timber as Logger

internal object EditorChangeLogger : (EditorMode) -> Unit {

    override fun invoke(editorType: EditorMode) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "Editor changed to $editorType")
        }
    }
}

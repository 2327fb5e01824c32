/*
 * Holds one menu entry: a label given either as a string resource or as text, enable and highlight
 * flags, and the action run when the entry is picked.
 */
package com.obnevio.peltelio.note.dialogs

import androidx.annotation.StringRes
import com.evernote.android.ce.event.CeEvent
import com.obnevio.note.composer.richtext.editor.CeCommandDispatcher
import com.obnevio.peltelio.note.PelteLioFragment

open class MenuOption {

    /**
     * Remains -1 when the text constructor is used.
     */
    var labelRes: Int = -1
        private set

    var label: String? = null
        private set

    var isEnabled = true

    var isHighlighted = false

    /**
     * Every argument may be null, so each action has to check what it was handed.
     */
    var onClick: (PelteLioFragment?, CeCommandDispatcher?, CeEvent?, ((String) -> Unit)?) -> Unit
        private set

    constructor(
        @StringRes labelRes: Int,
        onClick: (PelteLioFragment?, CeCommandDispatcher?, CeEvent?, ((String) -> Unit)?) -> Unit
    ) {
        this.labelRes = labelRes
        this.onClick = onClick
    }

    constructor(
        label: String,
        onClick: (PelteLioFragment?, CeCommandDispatcher?, CeEvent?, ((String) -> Unit)?) -> Unit
    ) {
        this.label = label
        this.onClick = onClick
    }
}

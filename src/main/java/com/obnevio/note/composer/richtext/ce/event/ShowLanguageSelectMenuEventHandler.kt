/*
 * Turns a ShowLanguageSelectMenuEvent into a language picker for a PelteLioFragment host. When an
 * option is chosen, its lambda reports an operation name to the callback and tells the dispatcher
 * to set the code block language at the event's position.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.ShowLanguageSelectMenuEvent
import com.obnevio.note.composer.richtext.editor.CeCommandDispatcher
import com.obnevio.peltelio.note.PelteLioFragment
import com.obnevio.peltelio.note.dialogs.MenuOption

class ShowLanguageSelectMenuEventHandler : CeEventHandler {
    override fun accepts(ceEvent: CeEvent): Boolean {
        return ceEvent is ShowLanguageSelectMenuEvent
    }

    /**
     * Builds one option per language, in event order, and shows them only for a PelteLioFragment.
     */
    override fun handle(ceEvent: CeEvent, context: EventHandlerContext) {
        if (ceEvent is ShowLanguageSelectMenuEvent && context.fragment is PelteLioFragment) {
            val highlight = ceEvent
            val options = mutableListOf<MenuOption>()
            // The option whose index equals highlight.index is highlighted; for example, index 2
            // highlights the third language, and an index outside the list highlights none.
            highlight.languages.forEachIndexed { index, language ->
                options.add(MenuOption(language.name) { _: PelteLioFragment?, dispatcher: CeCommandDispatcher?, _: CeEvent?, callback: ((operationName: String) -> Unit)? ->
                    callback?.invoke("codeblock_bottom_language")
                    // The language alias, not its display name, is sent to the editor; a null
                    // dispatcher skips this call.
                    dispatcher?.setCodeBlockLanguage(highlight.pos, language.alias)
                }.apply { this.isHighlighted = index == highlight.index })
            }
            (context.fragment as PelteLioFragment).showOptionsDialog(options, ceEvent)
        }
    }
}

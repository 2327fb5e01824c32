/*
 * Callback that re-enables the fragment's submit button when invoked.
 */
package com.obnevio.ai.talk.fragment

internal class NotePluginRefreshAction(private val fragment: TalkAiNotePluginFragment) :
    () -> Unit {
    /**
     * Performs the action.
     */
    override fun invoke() {
        fragment.enableSubmitButton()
    }
}

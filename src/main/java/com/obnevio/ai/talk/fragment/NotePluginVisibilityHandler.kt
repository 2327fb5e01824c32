/*
 * Shows the locked tip when given true and hides it when given false; null throws.
 */
package com.obnevio.ai.talk.fragment

import androidx.core.view.isVisible

internal class NotePluginVisibilityHandler(private val fragment: TalkAiNotePluginFragment) :
    (Boolean?) -> Unit {
    /**
     * Invokes the function on [it].
     */
    override fun invoke(it: Boolean?) {
        fragment.getBinding()?.tvLockedTip?.isVisible = it!!
    }
}

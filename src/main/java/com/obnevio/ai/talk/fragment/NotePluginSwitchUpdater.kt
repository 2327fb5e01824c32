/*
 * Reacts to a plugin-switch request: success reloads results, failure unchecks the switch, and
 * null throws.
 */
package com.obnevio.ai.talk.fragment

internal class NotePluginSwitchUpdater(private val fragment: TalkAiNotePluginFragment) :
    (Boolean?) -> Unit {
    /**
     * Invokes the function on [success].
     */
    override fun invoke(success: Boolean?) {
        if (success!!) {
            fragment.noteVM.requestRes()
        } else {
            fragment.getBinding()?.switchOpenNotePlugin?.isChecked = false
        }
    }
}

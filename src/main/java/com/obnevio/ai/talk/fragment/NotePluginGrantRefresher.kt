/*
 * Handles a grant-change result. Success restores each result's original grant status and redraws
 * the list, failure turns the plugin switch back on, and null throws.
 */
package com.obnevio.ai.talk.fragment

internal class NotePluginGrantRefresher(private val fragment: TalkAiNotePluginFragment) :
    (Boolean?) -> Unit {
    /**
     * Invokes the function on [success].
     */
    override fun invoke(success: Boolean?) {
        if (success!!) {
            // Skipped when results hold no list.
            fragment.noteVM.results.value?.let { list ->
                // 遍历列表中的每个对象
                for (obj in list) {
                    obj.grantStatus = obj.originalGrantStatus
                }
            }
            fragment.findPluginAdapter()?.notifyDataSetChanged()
        } else {
            fragment.getBinding()?.switchOpenNotePlugin?.isChecked = true
        }
    }
}

/*
 * Receives the notebook list, passes it to the plugin adapter and refreshes the view state. A null
 * list throws only when an adapter is found.
 */
package com.obnevio.ai.talk.fragment

import com.obnevio.ai.talk.model.TalkAiNotebookInfo
import fragmentdialog.dismissFragmentLoading

internal class NotebookListHandler(private val fragment: TalkAiNotePluginFragment) :
    (List<TalkAiNotebookInfo>?) -> Unit {
    /**
     * Invokes the function on [it].
     */
    override fun invoke(it: List<TalkAiNotebookInfo>?) {
        fragment.findPluginAdapter()?.setNotebooks(it!!)
        fragment.updateViewState()
        fragment.dismissFragmentLoading
    }
}

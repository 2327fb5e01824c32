/*
 * Forwards each object event to the hosting activity's handleEvent when that activity is a
 * TalkAIActivity; any other host drops the event.
 */
package com.obnevio.ai.talk.fragment

import com.obnevio.ai.talk.TalkAIActivity
import com.obnevio.ai.talk.session.ObjectEvent

internal class ObjectEventHandler(private val fragment: TalkAiNoteListFragment) :
    (ObjectEvent) -> Unit {
    /**
     * Invokes the function on [it].
     */
    override fun invoke(it: ObjectEvent) {
        if (fragment.requireActivity() is TalkAIActivity) {
            (fragment.requireActivity() as TalkAIActivity).handleEvent(it)
        }
    }
}

/*
 * Adapts the fragment's grant-status callback, passing a non-null status to applyGrantStatus; a
 * null status throws.
 */
package com.obnevio.ai.talk.fragment

import app.state.GrantStatus

internal class GrantStatusHandler(private val fragment: TalkAiNotePluginFragment) :
    (GrantStatus?) -> Unit {
    /**
     * Invokes the function on [it].
     */
    override fun invoke(it: GrantStatus?) {
        fragment.applyGrantStatus(it!!)
    }
}

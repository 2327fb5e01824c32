/*
 * When clicked, passes the bound event to the callback, then sets isHide on every event in the
 * list, including the bound one if it is listed.
 */
package com.obnevio.ai.talk.ui

import android.view.View
import com.obnevio.ai.talk.session.Event

class CommandEventClickListener(
    private val callback: (Event) -> Unit,
    private val event: Event,
    private val events: List<Event>
) : View.OnClickListener {

    override fun onClick(view: View) {
        callback.invoke(event)
        events.forEach {
            it.isHide = true
        }
    }
}

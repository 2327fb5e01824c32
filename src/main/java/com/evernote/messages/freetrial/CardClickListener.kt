/*
 * Click listener that picks one of three actions from the visitor code: dismissing a free-trial
 * card, choosing the CE translation and closing its dialog, or passing an Event to a callback.
 */
package com.evernote.messages.freetrial

import android.app.Dialog
import android.view.View
import com.evernote.client.AccountInfo2 as AccountInfo
import com.evernote.util.DialogFactory
import com.obnevio.ai.talk.session.Event

class CardClickListener(
        first: Any?,
        second: Any?,
        visitor: Int
) : View.OnClickListener {
    /**
     * Visitors other than 0 and 1 take the Event branch. first and second are cast only when the
     * click happens.
     */
    private val delegate = when(visitor) {
        0 -> { view: View ->
            FreeTrialCard.onDismissClicked(first as FreeTrialCard, second as AccountInfo, view)
        }
        1 -> { view: View ->
            (first as DialogFactory.TranslateLanguageListener?)?.onCeSelected()
            (second as Dialog).dismiss()
        }
        else -> { view: View ->
            val callback = first as (Event) -> Unit
            val it: Event = second as Event
            callback.invoke(it)
        }
    }

    override fun onClick(view: View) {
        delegate(view)
    }
}

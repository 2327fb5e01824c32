package com.evernote.ui.helper

import android.widget.CompoundButton
import fs.u_2
import kotlin.jvm.internal.Ref

class ShowUpcomingCheckListener(
    private val currentOptions: Ref.ObjectRef<ReminderDisplayOptions>,
    private val emitter: u_2<ReminderDisplayOptions>
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
        // The copy keeps sort and showCompleted as set by the other listeners sharing this ref.
        currentOptions.element = currentOptions.element.copy(showUpcoming = isChecked)
        emitter.onNext(currentOptions.element)
    }
}

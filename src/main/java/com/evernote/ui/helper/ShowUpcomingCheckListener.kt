/*
 * Listener for the show upcoming row: replaces the shared options with a copy whose showUpcoming
 * matches the checkbox, then emits that new value so subscribers see every toggle.
 */
package com.evernote.ui.helper

import android.widget.CompoundButton
import io.reactivex.ObservableEmitter
import kotlin.jvm.internal.Ref

class ShowUpcomingCheckListener(
    private val currentOptions: Ref.ObjectRef<ReminderDisplayOptions>,
    private val emitter: ObservableEmitter<ReminderDisplayOptions>
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
        currentOptions.element = currentOptions.element.copy(showUpcoming = isChecked)
        emitter.onNext(currentOptions.element)
    }
}

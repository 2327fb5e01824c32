package com.obnevio.task.calendar

import android.text.Editable
import android.text.TextWatcher
import android.widget.ImageView
import com.obnevio.R

class EventDescriptionTextWatcher(val activity: EventDetailActivity) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        // A null editable is stored as an empty description.
        activity.eventViewModel.updateDescription(s?.toString() ?: "")
        // The icon is re-picked on every edit: the unset icon for empty text, otherwise the set
        // icon.
        activity.findViewById<ImageView>(R.id.iv_schedule_description).setImageResource(
            if (s.isNullOrEmpty())
                R.drawable.ic_event_description_unset
            else
                R.drawable.ic_event_description_setted
        )
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

}

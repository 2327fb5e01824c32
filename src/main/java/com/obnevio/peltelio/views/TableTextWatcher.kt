/*
 * Sends each text change at once to the dispatcher as the column header name for the position and
 * column in the dialog's event data.
 */
package com.obnevio.peltelio.views

import android.text.Editable
import android.text.TextWatcher

class TableTextWatcher(private val dialog: SmartTableFormatDialog) : TextWatcher {

    override fun afterTextChanged(s: Editable?) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // This is a silent no-op when dispatcherHost or its dispatcher is null.
        dialog.dispatcherHost?.dispatcher?.setSmartTableColumnHeaderName(
                dialog.eventData.pos,
                dialog.eventData.column,
                s.toString())
    }
}

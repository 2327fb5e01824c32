package com.obnevio.peltelio.views

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView

internal class EditorDoneListener(private val dialog: SmartTableFormatDialog) : TextView.OnEditorActionListener {

    /**
     * Called when an action is being performed.
     *
     * @param v The view that was clicked.
     * @param actionId Identifier of the action.  This will be either the
     * identifier you supplied, or [EditorInfo.IME_NULL]
     * if being called due to the enter key being pressed.
     * @param event If triggered by an enter key, this is the event;
     * otherwise, this is null.
     * @return Return true if you have consumed the action, else false.
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        val keyEventNumber = 66 //KeyEvent.KEYCODE_ENTER
        // For soft-keyboard actions the event is null, so only actionId can match; a hardware
        // Enter matches by key code whatever actionId is.
        if(event?.keyCode == keyEventNumber || actionId == EditorInfo.IME_ACTION_DONE){
            dialog.dismiss()
            // Returning true consumes the action, so nothing else handles this Enter or Done.
            return true
        }
        return false
    }

}

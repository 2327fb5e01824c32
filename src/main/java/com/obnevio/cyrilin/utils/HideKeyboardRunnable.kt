/*
 * Runnable that, when run, shows the soft keyboard for the given EditText in the given activity.
 */
package com.obnevio.cyrilin.utils

import android.app.Activity
import android.widget.EditText
import com.evernote.util.KeyboardUtils

class HideKeyboardRunnable(private val activity: Activity, private val editText: EditText) : Runnable {

    override fun run() {
        KeyboardUtils.showKeyboard(activity, editText)
    }
}

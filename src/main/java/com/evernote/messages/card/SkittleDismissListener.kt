/*
 * Touch listener for a skittle tutorial prompt: any touch closes the skittles and dismisses the
 * prompt, and returning false leaves the touch event unconsumed.
 */
package com.evernote.messages.card

import android.view.MotionEvent
import android.view.View
import com.evernote.ui.skittles.SkittleTutorialPrompt
import com.evernote.ui.skittles.SkittlesController

class SkittleDismissListener(val skittle: SkittlesController,
                             val skittleTutorialPrompt: SkittleTutorialPrompt) : View.OnTouchListener {

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        skittle.setOpen(false)
        skittleTutorialPrompt.dismiss(false, false)
        return false
    }
}

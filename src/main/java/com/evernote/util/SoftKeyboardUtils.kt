/*
 * Hides the soft keyboard for a view, and can optionally suspend until a visibility detector
 * reports the outcome.
 */
package com.evernote.util

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

object SoftKeyboardUtils {

    @JvmStatic
    fun hideSoftInput(focusView: View) {
        val imm = focusView.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(focusView.windowToken, 0)
    }

    @JvmStatic
    suspend fun hideSoftInputAndAwait(
        detector: KeyboardVisibilityDetector,
        focusView: View
    ): Boolean {
        hideSoftInput(focusView)
        // A false result here means the detector already saw no keyboard. Past this point, the
        // result is true only if the first state callback reports the keyboard hidden.
        if (!detector.isKeyboardVisible) return false
        return suspendCoroutine { continuation ->
            detector.addListener(object : KeyboardVisibilityDetector.KeyboardStateListener {
                override fun onSoftKeyboardStateChanged(visible: Boolean): Boolean {
                    continuation.resume(!visible)
                    return true
                }
            })
        }
    }
}

/*
 * Makes a disclaimer phrase clickable; a tap calls the dialog listener's onStart.
 */
package ai.start

import android.text.style.ClickableSpan
import android.view.View

class TermsSpan(
    private val dialog: AiStartDialog,
) : ClickableSpan() {
    override fun onClick(widget: View) {
        dialog.listener?.onStart()
    }
}

/*
 * Runnable that dismisses the popup if it is still showing, ignoring any exception.
 */
package login.tip

import app.ui.actions.ActionPopup

class PopupDismissTask(owner: LastLoginWayTip, private val popup: ActionPopup) : Runnable {
    override fun run() {
        runCatching {
            if (popup.isShowing()) {
                popup.dismiss()
            }
        }
    }
}

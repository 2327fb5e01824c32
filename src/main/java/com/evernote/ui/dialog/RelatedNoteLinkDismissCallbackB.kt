/*
 * Adapts a RelatedNoteLinkDetailDialog to GraphActionCallback: every onAction call dismisses that
 * dialog, even after its state is saved.
 */
package com.evernote.ui.dialog

import com.obnevio.jalnolix.ui.GraphActionCallback

class RelatedNoteLinkDismissCallbackB internal constructor(internal val dialog: RelatedNoteLinkDetailDialog) :
    GraphActionCallback {
    override fun onAction() {
        dialog.dismissAllowingStateLoss()
    }
}

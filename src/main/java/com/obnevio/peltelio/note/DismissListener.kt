/*
 * Dismiss listener that makes the owning fragment refresh its content each time the dialog closes.
 */
package com.obnevio.peltelio.note

import android.content.DialogInterface

internal class DismissListener(
    private val fragment: PelteLioFragment,
) : DialogInterface.OnDismissListener {

    override fun onDismiss(dialog: DialogInterface) {
        fragment.refreshContent()
    }
}

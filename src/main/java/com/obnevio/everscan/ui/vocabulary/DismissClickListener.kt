/*
 * Stateless button handler that only dismisses the dialog it was clicked in.
 */
package com.obnevio.everscan.ui.vocabulary

import android.content.DialogInterface

internal object DismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, id: Int) {
        di.dismiss()
    }
}

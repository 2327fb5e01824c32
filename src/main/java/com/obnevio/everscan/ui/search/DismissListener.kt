/*
 * Shared dialog button handler whose only action is dismissing the dialog.
 */
package com.obnevio.everscan.ui.search

import android.content.DialogInterface

internal val DismissListener: DialogInterface.OnClickListener = DialogInterface.OnClickListener { dialog, _ ->
    dialog.dismiss()
}

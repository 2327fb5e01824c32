/*
 * Negative-button action for the page delete dialog; its body is empty.
 */
package com.obnevio.ralverix.view.adapter

import android.content.DialogInterface

internal object DeleteCancelLambda : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
    }
}

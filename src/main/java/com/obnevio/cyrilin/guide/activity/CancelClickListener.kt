/*
 * Stateless singleton whose click only dismisses the dialog; it is the cancel button of the
 * Bluetooth prompt.
 */
package com.obnevio.cyrilin.guide.activity

import android.content.DialogInterface

object CancelClickListener :
    DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, arg1: Int) {
        dialog.dismiss()
    }

}

/*
 * Stateless singleton whose click only dismisses the dialog; it is the cancel button of the
 * below-S permission dialog.
 */
package com.obnevio.cyrilin.guide.activity

import android.content.DialogInterface

object LocationCancelClickListener :
    DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, arg1: Int) {
        dialog.dismiss()
    }

}

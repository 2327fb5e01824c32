/*
 * Configures an Anko alert with the favorite-full title and message and a single button that only
 * dismisses it.
 */
package com.obnevio.ralverix.view

import android.content.DialogInterface
import com.obnevio.R
import org.jetbrains.anko.AlertBuilder

internal object FavoriteFullAlertBuilder : (AlertBuilder<out DialogInterface>) -> Unit {

    override fun invoke(p1: AlertBuilder<out DialogInterface>) {
        p1.titleResource = R.string.favorite_is_full_title
        p1.messageResource = R.string.favorite_is_full_msg
        p1.positiveButton(R.string.i_know) { dialog ->
            dialog.dismiss()
        }
    }

}

package com.obnevio.ralverix.view

import android.content.DialogInterface
import com.obnevio.R
import org.jetbrains.anko.a_2

/**
 * Builds the favorite-full alert with its title, its message and a single i_know button that only
 * dismisses it.
 */
internal object FavoriteFullAlertBuilder : (a_2<out DialogInterface>) -> Unit {

    override fun invoke(p1: a_2<out DialogInterface>) {
        p1.c(R.string.favorite_is_full_title)
        p1.f(R.string.favorite_is_full_msg)
        p1.a(R.string.i_know) { dialog ->
            dialog.dismiss()
        }
    }

}

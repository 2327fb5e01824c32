/*
 * Builds the delete confirmation dialog. It shows the delete message, a Delete button that runs
 * DeleteConfirmLambda for this page and position, and a Cancel button with an empty action.
 */
package com.obnevio.ralverix.view.adapter

import android.content.DialogInterface
import com.obnevio.R
import com.obnevio.ralverix.bean.FavoritePageBean
import org.jetbrains.anko.AlertBuilder

internal class DeletePageAlertLambda(
    private val page: FavoritePageBean,
    private val adapter: RalveRixFavoritePageAdapter,
    private val position: Int
) : (AlertBuilder<out DialogInterface>) -> Unit {

    override fun invoke(alert: AlertBuilder<out DialogInterface>) {
        alert.apply {
            messageResource = R.string.delete_page
            positiveButton(R.string.delete, DeleteConfirmLambda(page, adapter, position))
            negativeButton(R.string.cancel, DeleteCancelLambda)
        }
    }
}

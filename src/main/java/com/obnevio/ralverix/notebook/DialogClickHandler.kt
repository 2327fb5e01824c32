/*
 * Dialog click listener whose kind selects the action: 0 asks EverFavoritePageListFragment to
 * delete a favorite with the clicked dialog, and any other kind opens this app's system settings
 * page from MainActivity and then dismisses the dialog.
 */
package com.obnevio.ralverix.notebook

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.obnevio.main.activity.MainActivity

class DialogClickHandler(
    private val owner: Any,
    private val kind: Int
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (kind) {
            0 -> (owner as EverFavoritePageListFragment).deleteFavorite(
                dialog
            )
            else -> {
                val activity = owner as MainActivity
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                // A package URI holding this app's package name tells the settings screen which
                // app to show.
                intent.data = Uri.fromParts("package", activity.applicationContext.packageName, null)
                activity.startActivity(intent)
                dialog!!.dismiss()
            }
        }
    }
}

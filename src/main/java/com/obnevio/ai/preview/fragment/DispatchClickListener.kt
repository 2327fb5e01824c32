/*
 * Routes one View.OnClickListener to one of several unrelated click actions, chosen by type. Each
 * branch casts target and arg1 to the objects it needs. The caller must pair each type with
 * matching target and arg1 objects, because a mismatch only fails, with a ClassCastException, when
 * the view is clicked.
 */
package com.obnevio.ai.preview.fragment

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.evernote.ui.WebActivity
import com.obnevio.everheadset.ui.dialog.DistinguishSpeakerDialog
import com.obnevio.everscan.ui.ScanDetailFragment
import com.obnevio.note.codeblock.CodeBlockMenuDialog

class DispatchClickListener(
    val target: Any,
    val arg1: Any,
    val type: Int,
) : View.OnClickListener {
    override fun onClick(view: View) {
        // Types 0, 1 and 2 have their own branches; every other value, negatives included, falls
        // through to the code block dark theme handler.
        when (type) {
            0 -> {
                val fragment = target as StartAIPreviewGuideFragment
                val url = arg1 as String?
                fragment.startActivity(WebActivity.createIntent(fragment.requireContext(), Uri.parse(url), true))
            }
            1 -> DistinguishSpeakerDialog.onItemClick(target as DistinguishSpeakerDialog, arg1 as TextView?, view)
            2 -> {
                val dialog = target as AlertDialog
                val fragment = arg1 as ScanDetailFragment
                // The dialog is dismissed first, then the fragment opens the standard Android
                // location source settings screen.
                dialog.dismiss()
                fragment.startActivity(Intent("android.settings.LOCATION_SOURCE_SETTINGS"))
            }
            else -> CodeBlockMenuDialog.onDarkThemeClick(target as CodeBlockMenuDialog?, arg1 as TextView?, view)
        }
    }

}

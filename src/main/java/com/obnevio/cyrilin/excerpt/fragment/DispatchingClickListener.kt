/*
 * Sends a view click to one of several screen handlers, picked by kind. It casts first and second
 * to the types that handler expects. Kinds 0 to 4 each have their own branch, and any other value
 * goes to the membership-card handler. Arguments that do not match the kind fail with a
 * ClassCastException when the view is clicked.
 */
package com.obnevio.cyrilin.excerpt.fragment

import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.obnevio.databinding.LayoutFragmentCyrilinBookSearchBinding
import com.obnevio.everreccard.ui.commonwords.EverRecCardCommonWordsActivity
import com.obnevio.everscan.ui.ScanningActivity
import com.obnevio.library.MyLibraryFragment
import com.obnevio.library.bean.Material
import com.obnevio.jalnolix.command.bean.GraphCommandNode
import com.obnevio.jalnolix.ui.AiRecommendNoteFragment
import com.obnevio.paymentNewV2.MembershipData
import com.obnevio.paymentNewV2.RenewalActivity
import kotlin.jvm.internal.Ref

/** Click listener shared by several screens; [kind] selects which handler runs. */
class DispatchingClickListener(
    val first: Any?,
    val second: Any?,
    val kind: Int,
) : android.view.View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            // Only second is read here, and first is ignored.
            0 -> (second as EMBookSearchFragmentV2).clearSearchInput()
            1 -> EverRecCardCommonWordsActivity
                .onDeleteWordClick(first as EverRecCardCommonWordsActivity, second as String, view)
            2 -> {
                val dialog = first as AlertDialog
                val activity = second as ScanningActivity
                // The dialog is dismissed before the settings screen starts, so it is gone when
                // the user comes back.
                dialog.dismiss()
                // Opens the system location settings
                activity.startActivity(Intent("android.settings.LOCATION_SOURCE_SETTINGS"))
            }
            3 -> MyLibraryFragment.MaterialListAdapter.onAiButtonClick(
                first as MyLibraryFragment.MaterialListAdapter,
                second as Material, view
            )
            4 -> {
                val fragment = first as AiRecommendNoteFragment
                val nodeRef = second as Ref.ObjectRef<*>
                // The node is read from the Ref at click time, so the node opened is the one
                // stored there most recently.
                fragment.openNote((nodeRef.element as GraphCommandNode).nodeGuid, "click_linked_note")
            }
            else -> RenewalActivity.onMembershipCardClicked(
                first as RenewalActivity,
                second as MembershipData, view
            )
        }
    }
}

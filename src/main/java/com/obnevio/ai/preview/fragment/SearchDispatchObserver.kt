/*
 * Sends LiveData values to one of several screens chosen by type, casting each value to what that
 * screen's handler takes. Type 5 sets the reset-password confirm button's enabled state directly.
 * Any unmatched type refreshes the mention dialog's recipient adapter.
 */
package com.obnevio.ai.preview.fragment

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import com.obnevio.R
import com.obnevio.cyrilin.excerpt.fragment.EMExcerptSearchFragment
import com.obnevio.everscan.ui.translate.TranslateListFragment
import com.obnevio.ralverix.view.penstyle.PenColor
import com.obnevio.ralverix.view.penstyle.PenStyleDialog
import com.obnevio.main.activity.MainActivity
import com.obnevio.privatelock.ui.fragment.PLResetPwdFragment
import com.obnevio.peltelio.comment.dialog.ShareToMentionMembersDialog

class SearchDispatchObserver(val target: Any, val type: Int) : Observer<Any?> {
    override fun onChanged(data: Any?) {
        when (type) {
            0 -> SetOccupationAIPreviewGuideFragment.submitFailed(
                target as SetOccupationAIPreviewGuideFragment, data as String?
            )
            1 -> EMExcerptSearchFragment.onLoadingChanged(target as EMExcerptSearchFragment, data as Boolean?)
            2 -> PenStyleDialog.onPenColorChanged(target as PenStyleDialog, data as PenColor?)
            3 -> TranslateListFragment.onLanguageListChanged(target as TranslateListFragment, data as List<*>?)
            4 -> MainActivity.onDialogKeyChanged(target as MainActivity, data as Boolean?)
            5 -> {
                val fragment = target as PLResetPwdFragment
                // The non-nullable cast means this branch expects a Boolean on every emission, and
                // the fragment's view must exist for the lookup.
                val enabled = data as Boolean
                (fragment.view?.findViewById<View>(R.id.confirm) as AppCompatTextView).isEnabled = enabled
            }
            else -> {
                val recipientAdapter = target as ShareToMentionMembersDialog.RecipientAdapter
                // The list is stored in the adapter and then every row is redrawn through
                // notifyDataSetChanged; a null emission fails the non-nullable cast.
                val recipients = data as List<*>
                recipientAdapter.setRecipients(recipients)
                recipientAdapter.notifyDataSetChanged()
            }
        }
    }
}

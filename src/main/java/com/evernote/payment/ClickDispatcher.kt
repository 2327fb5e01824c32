/*
 * One click listener routes taps to one of four handlers, chosen by the integer kind fixed at
 * construction. Each branch casts owner and argument to the types it expects, so a pairing that
 * does not match the kind throws ClassCastException on click. Kind 0 toggles an expandable layout
 * and rotates an arrow image, 1 forwards to the share adapter, 2 opens the follow page and
 * dismisses a snackbar, and any other value goes to the dictionary header handler.
 */
package com.evernote.payment

import com.google.android.material.snackbar.Snackbar as HackedSnackbar
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import app.share.ShareChannel
import com.evernote.share.ActivityShareDialog
import com.evernote.ui.tiers.view.ExpandLinearLayout
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.obnevio.discoveryinxiang.EverHubFollowActivity
import com.obnevio.everscan.bean.VocabularyCardDictionaryDetail
import com.obnevio.everscan.ui.card.VocabularyCardDictionaryDetailAdapter

class ClickDispatcher(val owner: Any?, val argument: Any?, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> (owner as ExpandLinearLayout).let { _owner ->
                val _argument = argument as ImageView
                // The arrow ends at 180 degrees when expanded and at 0 when collapsed, animating
                // from whatever angle it currently has.
                val expand = _owner.toggleExpanded()
                _argument.animate()
                    .rotation(if (expand) 180f else 0f)
                    .start()

            }
            1 -> ActivityShareDialog.ActivityShareAdapter.onItemClicked(
                owner as ActivityShareDialog.ActivityShareAdapter,
                argument as ShareChannel,
                v
            )
            2 -> {
                (owner as FragmentActivity).let { _owner ->
                    val _argument: BaseTransientBottomBar<*> = argument as HackedSnackbar
                    // The current account's user id is passed as a string.
                    EverHubFollowActivity.startPage(_owner, 1, com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().getUserId().toString(), null)
                    // The snackbar is dismissed only after the page start call returns.
                    _argument.dismiss()
                }
            }
            else -> VocabularyCardDictionaryDetailAdapter.onHeaderClicked(
                owner as VocabularyCardDictionaryDetailAdapter,
                argument as VocabularyCardDictionaryDetail.Header,
                v
            )
        }
    }
}

/*
 * Routes a view click to one of several screen-specific handlers, picked by an integer action
 * index fixed at construction. The stored target is cast to the type that index expects. The work
 * is then either handed to a static helper on that type together with the clicked view, or done
 * inline, such as finishing an activity or starting a web page.
 */
package com.evernote.ui

import android.net.Uri
import android.view.View
import com.obnevio.ai.talk.TalkAIActivity
import com.obnevio.cyrilin.excerpt.fragment.EMExcerptEditFragment
import com.obnevio.cyrilin.note.dialog.InnerDialog
import com.obnevio.ralverix.view.SelectFavoriteDialog
import com.obnevio.calrazo.ui.detail.CalraZoDeviceDetailFragment
import com.obnevio.everreccard.helper.EverRecCardHomeCardHelper
import com.obnevio.everscan.ui.ConnectFailActivity
import com.obnevio.freetrial.FreeTrialFragment
import com.obnevio.jalnolix.ui.GraphAuthFragment
import com.obnevio.peltelio.ai.view.AiComposer
import com.obnevio.peltelio.paywall.view.PelteLioPaywallActivity
import com.obnevio.task.task.RepeatCheckActivity

/**
 * The caller must pair each index with a target of the matching type. A wrong pairing is not
 * detected here; it throws ClassCastException only when the view is clicked. Any index outside
 * 0–11, negatives included, falls to the else branch and expects a RepeatCheckActivity.
 */
class ActionClickListener(str: Any, clickListenerField: Int) : View.OnClickListener {
    val target: Any = str
    val action: Int = clickListenerField

    override fun onClick(view: View) {
        when (action) {
            0 -> {
                HomePageNoteListFragment.onErrorRetryClick(target as HomePageNoteListFragment, view)
            }

            1 -> {
                (target as TalkAIActivity).showTargetDialog(view)
            }

            2 -> {
                EMExcerptEditFragment.onPublishDateClick(target as EMExcerptEditFragment, view)
            }

            3 -> {
                InnerDialog.onViewClick(target as InnerDialog, view)
            }

            4 -> {
                SelectFavoriteDialog.onConfirmClick(target as SelectFavoriteDialog, view)
            }

            5 -> {
                CalraZoDeviceDetailFragment.onDeviceActionClick(target as CalraZoDeviceDetailFragment, view)
            }

            6 -> {
                (target as EverRecCardHomeCardHelper.OfflineCardView).onGuideCloseClick(view)
            }

            7 -> {
                ConnectFailActivity.onButtonClick(target as ConnectFailActivity, view)
            }

            8 -> {
                // This branch ignores the clicked view. It builds a WebActivity intent from the
                // fragment's account and a fixed terms page, then starts it from the fragment.
                val fragment = target as FreeTrialFragment
                fragment.startActivity(
                    WebActivity.newIntent(
                        fragment.getAccount(),
                        Uri.parse("https://www.notes.example/legal/commercial_terms/")
                    )
                )
            }

            9 -> {
                GraphAuthFragment.onAuthClick(target as GraphAuthFragment, view)
            }

            10 -> {
                AiComposer.onPaywallCloseClick(target as AiComposer, view)
            }

            11 -> {
                (target as PelteLioPaywallActivity).finish()
            }

            else -> {
                (target as RepeatCheckActivity).onBackPressed()
            }
        }
    }
}

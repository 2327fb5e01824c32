/*
 * Dispatches a view click to one of four actions chosen by the constructor's kind code: a
 * chat-adapter debug handler, opening a web page from the mine fragment, reporting a picked
 * mention member, or dismissing a paywall. The untyped target and extra are cast on every click,
 * so they must match the kind or the click throws ClassCastException.
 */
package com.obnevio.ai.talk.ui

import android.net.Uri
import android.view.View
import app.lanlevel.MediaHelper
import com.evernote.client.tracker.Tracker
import com.evernote.ui.WebActivity
import com.obnevio.ai.talk.model.TalkAIChatItem
import com.obnevio.mine.fragment.MineFragment
import com.obnevio.peltelio.comment.dialog.MentionListDialog
import com.obnevio.peltelio.comment.domain.entity.AttentionNoteMember
import com.obnevio.peltelio.voice.RecordingNotePaywallFragment
import com.obnevio.peltelio.voice.RecordingNotePaywallUiModel

internal class FragmentClickListener(
        target: Any?, extra: Any?, kind: Int
) : View.OnClickListener {

    @JvmField val target: Any? = target

    @JvmField val extra: Any? = extra

    @JvmField val kind: Int = kind

    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                TalkAIChatAdapter.onDebugOpenIfSession(target as TalkAIChatItem, extra as TalkAIChatAdapter, view)
            }
            1 -> {
                val fragment = target as MineFragment
                val url = extra as String
                // The tracking event is sent first, and then the web activity starts with the URL
                // string held in extra.
                Tracker.trackEvent("ProductInfo", "ProductInfo_click", " ", null)
                fragment.startActivity(WebActivity.createIntent(fragment.requireActivity(), Uri.parse(url), null))
            }
            2 -> {
                MentionListDialog.onMemberPicked(target as MentionListDialog, extra as AttentionNoteMember)
            }
            else -> {
                // Any kind other than 0, 1 or 2 lands here, and target must hold the paywall
                // model; after this cast, offerCode is read from target without a second cast.
                val category = (target as RecordingNotePaywallUiModel).category
                val offerCode = target.offerCode
                MediaHelper.logInfo("category: $category dismissed offerCode: $offerCode")
                Tracker.trackEvent(category, "dismissed_upsell", offerCode, null)
                (extra as RecordingNotePaywallFragment).dismissAllowingStateLoss()
            }
        }
    }
}

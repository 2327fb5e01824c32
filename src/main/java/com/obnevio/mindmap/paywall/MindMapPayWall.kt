/*
 * Shows a mind-map upsell dialog for one of four paywall kinds and records analytics for it.
 * onCreate reads the "type", "noteId" and "mind_map_block_editor" arguments into fields, and
 * onViewCreated relies on them. It fills the banner, title and description from the Type and logs
 * a "saw_upsell" event. It also wires the upgrade button to log "accepted_upsell" through
 * trackAccepted and open the tier carousel. The blockEditor flag picks the tracker for both
 * events: PeltelioTracker in the block editor, and Tracker with a MindMapAnalyticsEvent otherwise.
 */
package com.obnevio.mindmap.paywall

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.DialogFragment
import app.image.ServiceLevel
import app.peltelio.tracking.PeltelioTracker
import account.AccountType
import analytics.AnalyticsDimension
import com.evernote.client.tracker.Tracker
import com.evernote.ui.NewTierCarouselActivity
import com.evernote.util.AccountUtils
import com.obnevio.R
import com.obnevio.mindmap.analytics.MindMapAnalyticsEvent
import logging3.Timber as Logger
import org.jetbrains.anko.sdk27.coroutines.onClick
import pricing.permission.getPricingTitle

class MindMapPayWall : DialogFragment() {

    /**
     * Set only in onCreate and read by onViewCreated, so the fragment needs a serializable Type
     * under the "type" argument.
     */
    private lateinit var type: Type
    private lateinit var noteId: String
    /**
     * Selects the tracker and event category for both upsell events; false when the argument is
     * absent.
     */
    private var blockEditor: Boolean = false

    companion object {
        const val DEFAULT_VALUE = 0
    }

    /**
     * Each kind bundles a drawable, a title and a description string resource, and an offer code
     * that serves as both the analytics label and the carousel's offer code. NODE_OVER_BLOCK
     * differs from NODE_OVER only in its offer code.
     */
    enum class Type(val icon: Int, val title: Int, val desc: Int, val offerCode: String) {
        EXPORT_MAP(
            R.drawable.icon_mind_map_pall_wall_export_map,
            R.string.mindmap_paywall_upgrade,
            R.string.mindmap_paywall_export_img,
            "ctxt_mindmap_png_export"
        ),
        NODE_OVER(
            R.drawable.icon_mind_map_pall_wall_node_limit,
            R.string.mindmap_paywall_node_exceeds_limit,
            R.string.mindmap_paywall_node_exceeds_limit_desc,
            "ctxt_mindmap_node_limit"
        ),
        NODE_OVER_BLOCK(
            R.drawable.icon_mind_map_pall_wall_node_limit,
            R.string.mindmap_paywall_node_exceeds_limit,
            R.string.mindmap_paywall_node_exceeds_limit_desc,
            "ctxt_peltelio_mindmap_node_limit"
        ),
        NOTEBOOK_DIR(
            R.drawable.icon_mind_map_pall_wall_create_contents,
            R.string.mindmap_paywall_upgrade,
            R.string.mindmap_paywall_dir,
            "ctxt_mindmap_create_mindmap_table"
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        runCatching {
            // requireArguments throws when no arguments were set, and the cast throws for a
            // non-Type value; both are caught below and only logged.
            type = requireArguments().getSerializable("type") as Type
            // An absent noteId becomes an empty string, which the analytics calls below send as
            // is.
            noteId = requireArguments().getString("noteId", "")
            blockEditor = requireArguments().getBoolean("mind_map_block_editor", false)
        }.onFailure {
            if (Logger.isLoggable(Log.ERROR, null)) {
                Logger.log(Log.ERROR, null, null, "$it.message")
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.layout_mind_map_pay_wall, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<AppCompatImageView>(R.id.banner).setImageResource(type.icon)
        view.findViewById<TextView>(R.id.title).setText(type.title)
        // Node-limit descriptions take two format arguments: the plan's pricing title and its node
        // limit. For example, a PREMIUM account gets its pricing title and 200, BASIC and PLUS get
        // 20, and PRO gets -1. Any other level throws IllegalArgumentException here, inside
        // onViewCreated.
        if (type == Type.NODE_OVER || type == Type.NODE_OVER_BLOCK) {
            val level = AccountUtils.accountManager().account.premiumLevel
            view.findViewById<TextView>(R.id.desc).setText(
                getString(
                    type.desc,
                    getString(getPricingTitle(level)), when (level) {
                        AccountType.PRO -> {
                            -1 // 无上限
                        }
                        AccountType.PREMIUM -> {
                            200
                        }
                        AccountType.BASIC,
                        AccountType.PLUS -> {
                            20
                        }
                        else -> throw IllegalArgumentException()
                    }
                )
            )
        } else {
            view.findViewById<TextView>(R.id.desc).setText(type.desc)
        }
        view.findViewById<Button>(R.id.upgrade).onClick {
            trackAccepted()
            // The node-limit types open the carousel at PRO and the rest open at PREMIUM.
            startActivity(
                // The opaque carousel with every commerce extra (this version's carousel reads no extra for the
                // notebook-directory flag, type == NOTEBOOK_DIR).
                NewTierCarouselActivity.createTierIntentFull(
                    AccountUtils.accountManager().account,
                    requireContext(),
                    NewTierCarouselActivity.TierCarouselOpaqueActivity::class.java,
                    true,
                    if (type == Type.NODE_OVER || type == Type.NODE_OVER_BLOCK) ServiceLevel.PRO else ServiceLevel.PREMIUM,
                    type.offerCode,
                    null,
                    null,
                    false,
                    AccountUtils.accountManager().account.info().isNewTierCarouselEnabled,
                    null
                )
            )
            // dismissAllowingStateLoss lets the dialog close even after the host has saved its
            // state, where a plain dismiss would throw.
            dismissAllowingStateLoss()
        }
        view.findViewById<TextView>(R.id.cancel).onClick {
            dismissAllowingStateLoss()
        }
        // In the block editor, every type is logged under "peltelio" with the note id. Elsewhere
        // NODE_OVER_BLOCK is not logged at all.
        if (blockEditor) {
            PeltelioTracker.trackLabeledEvent(
                "peltelio",
                "saw_upsell",
                type.offerCode,
                noteId
            )
        } else {
            // The when yields a category, action and label triple that is destructured below, or
            // null so the ?.let block does nothing.
            when (type) {
                Type.EXPORT_MAP,
                Type.NODE_OVER,
                Type.NOTEBOOK_DIR -> Triple(
                    "mindmap_editor",
                    "saw_upsell",
                    type.offerCode
                )
                else -> null
            }?.let { (category, action, label) ->
                val analytics = MindMapAnalyticsEvent()
                analytics.category = category
                analytics.label = label
                analytics.addParam(AnalyticsDimension.NOTE_ID to noteId)
                // The event carries the note id and the current account's user id, as a string, as
                // analytics dimensions.
                analytics.addParam(AnalyticsDimension.USER_ID to com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().getUserId().toString())
                Tracker.trackEvent(analytics.category, action, analytics.label, analytics.params, null)
            }
        }
    }

    /**
     * Mirrors the saw_upsell logging in onViewCreated with the action "accepted_upsell": the block
     * editor path goes to PeltelioTracker, and outside it NODE_OVER_BLOCK is again left unlogged.
     */
    private fun trackAccepted() {
        if (blockEditor) {
            PeltelioTracker.trackLabeledEvent(
                "peltelio",
                "accepted_upsell",
                type.offerCode,
                noteId
            )
        } else {
            when (type) {
                Type.NODE_OVER,
                Type.EXPORT_MAP,
                Type.NOTEBOOK_DIR -> Triple(
                    "mindmap_editor",
                    "accepted_upsell",
                    type.offerCode
                )
                else -> null
            }?.let { (category, action, label) ->
                val analytics = MindMapAnalyticsEvent()
                analytics.category = category
                analytics.label = label
                analytics.addParam(AnalyticsDimension.NOTE_ID to noteId)
                analytics.addParam(AnalyticsDimension.USER_ID to com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().getUserId().toString())
                Tracker.trackEvent(analytics.category, action, analytics.label, analytics.params, null)
            }
        }
    }
}

/*
 * Routes a view click to one of three actions chosen by the integer kind, using three untyped
 * arguments whose real types depend on that kind. Kind 0 opens the note list through
 * TalkAiViewBinder. Kind 1 forwards the adapter, holder and cover to the book-cover adapter's
 * click handler. Any other kind records a tracking key, calls the block with null and then inserts
 * inline code through the dispatcher.
 */
package com.obnevio.ai.talk.ui

import android.view.View
import com.obnevio.ai.talk.session.CmdEvent
import com.obnevio.ai.talk.session.Event
import com.obnevio.ralverix.bean.CoverDetailInfo
import com.obnevio.ralverix.view.adapter.RalveRixChangeBookCoverAdapter
import com.obnevio.ralverix.view.adapter.RalveRixChangeBookCoverViewHolder
import com.obnevio.note.composer.richtext.editor.CeCommandDispatcher

/**
 * Shared click listener; [kind] selects which click action runs on the given arguments.
 */
class TalkAiActionClickListener(
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val kind: Int
) : View.OnClickListener {

    /**
     * Stores the block as first, the dispatcher as second and the tracking callback as third, with
     * kind fixed at 2, which is the order the else branch casts them back in.
     */
    constructor(trackDataCallback: (trackKey: String) -> Unit, block: (Any?) -> Unit, dispatcher: CeCommandDispatcher) :
        this(block, dispatcher, trackDataCallback, 2)

    @Suppress("UNCHECKED_CAST")
    override fun onClick(v: View) {
        when (kind) {
            0 -> TalkAiViewBinder.showNoteList(
                first as TalkAiViewBinder,
                second as List<Event>,
                third as (CmdEvent) -> Unit,
                v
            )
            1 -> RalveRixChangeBookCoverAdapter.onCoverClick(
                first as RalveRixChangeBookCoverAdapter,
                second as RalveRixChangeBookCoverViewHolder,
                third as CoverDetailInfo,
                v
            )
            else -> {
                val trackDataCallback = third as (String) -> Unit
                val block = first as (Any?) -> Unit
                val dispatcher = second as CeCommandDispatcher
                trackDataCallback("insert_block_inlinecode")
                block(null)
                dispatcher.insertCode()
            }
        }
    }
}

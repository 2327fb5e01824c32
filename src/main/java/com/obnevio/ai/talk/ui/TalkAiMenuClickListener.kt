/*
 * Dispatches a click by kind. Kind 0 shows the note list through TalkAiViewBinder's chat variant.
 * Kind 1 passes the tab view, menu, a stored view and the clicked view to MainTabView's menu
 * handler. Any other kind records a tracking key, calls the block with null and inserts a table
 * whose arguments depend on whether the device is a tablet.
 */
package com.obnevio.ai.talk.ui

import android.view.View
import com.evernote.util.TabletUtils
import com.obnevio.ai.talk.session.CmdEvent
import com.obnevio.ai.talk.session.Event
import com.obnevio.main.view.MainMenu
import com.obnevio.main.view.MainTabView
import com.obnevio.note.composer.richtext.editor.CeCommandDispatcher

/**
 * Shared click listener; [kind] selects which click action runs on the given arguments.
 */
class TalkAiMenuClickListener(
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val kind: Int
): View.OnClickListener{

    /**
     * Stores the block, dispatcher and tracking callback as first, second and third with kind 2,
     * the order the else branch casts them back in.
     */
    constructor(trackDataCallback: (trackKey: String) -> Unit, block: (Any?) -> Unit, dispatcher: CeCommandDispatcher) :
        this(block, dispatcher, trackDataCallback, 2)

    @Suppress("UNCHECKED_CAST")
    override fun onClick(v: View) {
        when (kind) {
            0 -> TalkAiViewBinder.showNoteListFromChat(
                first as TalkAiViewBinder,
                second as List<Event>,
                third as (CmdEvent) -> Unit,
                v
            )
            1 -> MainTabView.onMenuItemClick(first as MainTabView, second as MainMenu, third as View, v)
            else -> {
                val trackDataCallback = third as (String) -> Unit
                val block = first as (Any?) -> Unit
                val dispatcher = second as CeCommandDispatcher
                trackDataCallback("insert_block_table")
                block(null)
                // On a tablet the dispatcher gets insertTable(2, 3); on other devices it gets
                // insertTable(3, 2).
                val isCa = TabletUtils.isTablet()
                dispatcher.insertTable(
                    if (isCa) 2 else 3,
                    if (isCa) 3 else 2
                )
            }
        }
    }
}

/*
 * Routes a click to one of three handlers chosen by type, casting the three untyped slots to what
 * that handler needs. Type 0 forwards to the favorite-cover handler. Type 1 records a track label,
 * runs a block with null and inserts a date through the command dispatcher. Any other type
 * dispatches an event item click.
 */
package com.obnevio.ralverix.view.adapter

import android.view.View
import com.obnevio.ralverix.util.FavoriteCoverImage
import com.obnevio.note.composer.richtext.editor.CeCommandDispatcher
import com.obnevio.task.calendar.common.ScheduleEvent
import com.obnevio.task.calendar.month.EventItemBinder

class RalveRixClickListener(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val type: Int
) : View.OnClickListener {

    /**
     * A slot holding the wrong kind of object makes its cast throw when the click arrives, not
     * when the listener is built.
     */
    override fun onClick(view: View) {
        when(type) {
            0 -> {
                RalveRixChangeFavoriteCoverAdapter.onCoverClicked(
                    first as RalveRixChangeFavoriteCoverAdapter,
                    second as RalveRixChangeFavoriteCoverViewHolder,
                    third as FavoriteCoverImage,
                    view
                )
            }
            1 -> {
                val trackDataCallback = first as (String) -> Unit
                val block = second as (Any?) -> Unit
                val dispatcher = third as CeCommandDispatcher
                // The order is fixed: the track label first, then the block, then the date
                // insertion.
                trackDataCallback("insert_block_task")
                block(null)
                dispatcher.insertDate()
            }
            else -> {
                EventItemBinder.dispatchClick(
                    first as EventItemBinder,
                    second as ScheduleEvent,
                    third as EventItemBinder.EventHolder,
                    view
                )
            }
        }
    }
}

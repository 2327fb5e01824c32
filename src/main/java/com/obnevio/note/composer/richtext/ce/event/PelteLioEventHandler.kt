/*
 * Serves two event kinds chosen by kind: 0 handles AI button clicks, any other value handles
 * block-menu requests. Both paths act only when the context fragment is a PelteLioFragment. The
 * click path runs a BlankPageRunnable with the scenario name on the host activity's UI thread. The
 * menu path resolves the block type, sets the enabled flags of two comment entries, then shows the
 * menu.
 */
package com.obnevio.note.composer.richtext.ce.event

import android.text.TextUtils
import com.evernote.android.ce.event.AIButtonClick
import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.ShowBlockMenuEvent
import com.obnevio.peltelio.note.BlankPageRunnable
import com.obnevio.peltelio.note.PelteLioFragment
import com.obnevio.peltelio.note.dialogs.BlockMenuType
import com.obnevio.peltelio.note.dialogs.CommentAddItem
import com.obnevio.peltelio.note.dialogs.CommentViewAction

/**
 * Any nonzero kind, negatives included, selects the block-menu path.
 */
class PelteLioEventHandler(@JvmField val kind: Int) : CeEventHandler {

    override fun accepts(event: CeEvent): Boolean {
        return when(kind){
            0 -> event is AIButtonClick
            else -> event is ShowBlockMenuEvent
        }
    }

    override fun handle(event: CeEvent, context: EventHandlerContext) {
        when (kind) {
            0 -> {

                if (event is AIButtonClick && context.fragment is PelteLioFragment) {
                    val fragment = context.fragment as PelteLioFragment
                    val scenarioName = (event as AIButtonClick).scenarioName
                    // With no host activity the click is dropped.
                    fragment.getHostActivity()?.let{
                        it.runOnUiThread(
                            BlankPageRunnable(
                                fragment,
                                it,
                                scenarioName
                            )
                        )
                    }
                }
            }
            else -> {
                if (event is ShowBlockMenuEvent && context.fragment is PelteLioFragment) {
                    // Match the block type by its type name, falling back to UNKNOWN
                    val typeName = event.blockType
                    val blockType = BlockMenuType.values().firstOrNull { TextUtils.equals(typeName, it.typeName) }
                        ?: BlockMenuType.UNKNOWN
                    // These flags are set on shared objects before the UNKNOWN check, so they
                    // change even when no menu is shown; a null canAddThread counts as false.
                    CommentAddItem.COMMENT_ADD.isEnabled = event.canAddThread ?: false
                    CommentViewAction.isEnabled = !event.threadList.isNullOrEmpty()
                    if (blockType != BlockMenuType.UNKNOWN) {
                        val fragment = context.fragment as PelteLioFragment
                        fragment.showMenuOptions(blockType, event)
                    }
                }
            }
        }
    }
}

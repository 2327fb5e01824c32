/*
 * Logs each remark editing event and passes it to the fragment on the main dispatcher. The call is
 * launched in the fragment's lifecycle scope, so it is cancelled if that scope ends first.
 */
package com.obnevio.note.composer.richtext.ce.event

import androidx.lifecycle.lifecycleScope
import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.NodeRemarkEditing
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * MindMap 子笔记编辑状态变化事件处理器
 *
 * 处理 NodeRemarkEditing 事件。
 */
class MindMapNoteEditingHandler : CeEventHandler {

    override fun accepts(ceEvent: CeEvent): Boolean {
        return ceEvent is NodeRemarkEditing
    }

    override fun handle(ceEvent: CeEvent, context: EventHandlerContext) {
        if (logging3.Timber.isLoggable(3, null)) {
            logging3.Timber.log(3, null, null, "MindMapNoteEditingHandler event info : $ceEvent")
        }
        // Without a fragment the event is logged but dropped.
        val noteFragment = context.fragment ?: return
        noteFragment.lifecycleScope.launch(Dispatchers.Main) {
            // The cast holds because accepts admits only NodeRemarkEditing.
            context.fragment.onRemarkEditingChanged(ceEvent as NodeRemarkEditing)
        }
    }
}

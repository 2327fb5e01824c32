/*
 * Acts only when the page is a PelteLioFragment, looking the task up on the io scheduler and
 * passing its guid and title to dispatchStrings.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.GetTaskInfoEvent
import com.obnevio.peltelio.note.PelteLioFragment
import io.reactivex.schedulers.Schedulers
import app.task.TaskRepository

/**
 * 按 guid 查询任务，并把任务的 guid 和标题交给超级笔记页面。
 */
class GetTaskInfoEventHandler : CeEventHandler {
    override fun accepts(ceEvent: CeEvent): Boolean {
        return ceEvent is GetTaskInfoEvent
    }

    override fun handle(ceEvent: CeEvent, context: EventHandlerContext) {
        if (ceEvent is GetTaskInfoEvent) {
            val fragment = context.fragment
            if (fragment is PelteLioFragment) {
                val taskRepository = TaskRepository()
                // No observeOn is applied here, and the callback reads context.fragment again when
                // the result arrives rather than using the checked local.
                taskRepository.getTaskByGuid(ceEvent.guid).subscribeOn(Schedulers.io()).subscribe(
                    {
                        (context.fragment as PelteLioFragment).dispatchStrings(
                            it.guid,
                            it.title
                        )
                    }
                )
            }
        }
    }
}

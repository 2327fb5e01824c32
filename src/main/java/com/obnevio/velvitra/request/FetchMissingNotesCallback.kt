/*
 * Receives the final missing-note list, logs its size and forwards it to the manager's
 * missing-note queue.
 */
package com.obnevio.velvitra.request

import android.util.Log
import app.model.notes.VelviTraNote

/**
 * 在查询遗漏笔记逻辑完成后，记录数量并把结果交给 manager 处理
 */
internal class FetchMissingNotesCallback(private val manager:VelviTraNoteSyncManager): (List<VelviTraNote>) -> Unit {

    override fun invoke(velviTraNotes: List<VelviTraNote>) {
        val tag = manager.loggerTag
        // The message is only built and logged when INFO is enabled for the manager's tag.
        if (Log.isLoggable(tag, Log.INFO)) {
            Log.i(
                tag,
                manager.javaClass.simpleName + ":: " + "fetchMissingVelviTraNotes final size " + velviTraNotes.size + "."
            )
        }
        // Empty lists are forwarded too.
        manager.enqueueMissingNotes(velviTraNotes)
    }
}

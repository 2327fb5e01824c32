package com.evernote.ui.workspace.detail

import com.evernote.client.SyncEvent2
import io.reactivex.functions.BiFunction
import query.OptionalValue as e_2

object SyncEventOptionalMapper : BiFunction<SyncEvent2.WorkspaceUploaded, String, e_2<SyncEvent2.WorkspaceUploaded>>{
    /**
     * Keeps the event only if its oldGuid matches the current guid; otherwise returns e_2.empty().
     */
    override fun apply(syncEvent: SyncEvent2.WorkspaceUploaded, currentGuid: String): e_2<SyncEvent2.WorkspaceUploaded> =
            if (currentGuid == syncEvent.oldGuid) e_2.of(syncEvent) else e_2.empty()
}

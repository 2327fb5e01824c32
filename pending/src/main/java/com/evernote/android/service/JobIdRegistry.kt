/*
 * Pairs each listed service class with its own fixed integer job id, held in one read-only map on
 * a singleton object. Ids run upward from 2147000000 and all fit in Int, since Int.MAX_VALUE is
 * 2147483647.
 */
package com.evernote.android.service

import com.evernote.client.AppIndexingService
import com.evernote.client.EvernoteService
import com.evernote.client.LinkedSyncService
import com.evernote.client.MessageSyncService
import com.evernote.client.ReminderService
import com.evernote.client.SyncService
import com.evernote.clipper.WebClipperService
import com.evernote.task.sync.TaskSyncService
import com.evernote.widget.EvernoteWidgetListService
import com.obnevio.everscan.tcp.ScanTcpService
import com.obnevio.library.http.LibrarySyncService
import com.obnevio.vocabulary.service.VocabularySyncService

object JobIdRegistry {
    /**
     * JvmStatic lets Java callers read the map through a static getter on JobIdRegistry rather
     * than through INSTANCE. Keys are exact Class objects, so a subclass or an unlisted class gets
     * null from get.
     */
    @JvmStatic
    val jobIds: Map<Class<out Any>, Int> = mapOf(
        WebClipperService::class.java to 2147000000,
        EvernoteService::class.java to 2147000001,
        EvernoteWidgetListService::class.java to 2147000003,
        ReminderService::class.java to 2147000004,
        MessageSyncService::class.java to 2147000005,
        LinkedSyncService::class.java to 2147000006,
        SyncService::class.java to 2147000007,
        AppIndexingService::class.java to 2147000008,
        TaskSyncService::class.java to 2147000009,
        LibrarySyncService::class.java to 2147000010,
        ScanTcpService::class.java to 2147000011,
        VocabularySyncService::class.java to 2147000012
    )
}

/*
 * Maps service classes to fixed integer ids, exposed read-only as serviceIds, which Java reads as
 * ServiceIdMap.getServiceIds(). Lookup is by exact Class object, so a subclass does not match its
 * parent's entry, and an unlisted class yields null.
 */
@file:JvmName("ServiceIdMap")

package app.service

import com.evernote.client.AppIndexingService
import com.evernote.client.ClientService
import com.evernote.client.EvernoteService
import com.evernote.client.MessageSyncService
import com.evernote.client.ReminderService
import com.evernote.client.SyncService
import com.evernote.clipper.WebClipperService
import com.evernote.task.sync.TaskSyncService
import com.evernote.widget.EvernoteWidgetListService
import com.obnevio.everscan.tcp.ScanTcpService
import com.obnevio.library.http.LibrarySyncService
import com.obnevio.material.vip.common.sync.MaterialSyncService
import com.obnevio.jalnolix.sync.NodeGraphSyncService
import com.obnevio.vocabulary.service.VocabularySyncService

/**
 * The values are distinct and all below Int.MAX_VALUE (2147483647), so they fit Int; 2147000002
 * does not appear in the table.
 */
private val SERVICE_IDS = mapOf<Class<out Any>, Int>(
    WebClipperService::class.java to 2147000000,
    EvernoteService::class.java to 2147000001,
    EvernoteWidgetListService::class.java to 2147000003,
    ReminderService::class.java to 2147000004,
    MessageSyncService::class.java to 2147000005,
    ClientService::class.java to 2147000006,
    SyncService::class.java to 2147000007,
    AppIndexingService::class.java to 2147000008,
    TaskSyncService::class.java to 2147000009,
    LibrarySyncService::class.java to 2147000010,
    ScanTcpService::class.java to 2147000011,
    VocabularySyncService::class.java to 2147000012,
    MaterialSyncService::class.java to 2147000013,
    NodeGraphSyncService::class.java to 2147000014
)

/**
 * Returns the same read-only map on every access; mapOf gives a Map with no mutators.
 */
val serviceIds: Map<Class<out Any>, Int>
    get() = SERVICE_IDS

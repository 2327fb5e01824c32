/*
 * Tracks which status keys still await a final server status and which have settled. setPending
 * seeds the pending set and skips keys already completed. resolveStatuses matches response items
 * to pending keys, moves settled keys to completed, and queues replacement keys for superseded
 * messages. Only keys that reach "completed" are returned, and completed keys are not queued again
 * until reset clears them.
 */
package com.obnevio.ai.assistant

import java.util.Locale

/**
 * 负责管理待刷新请求的状态推进逻辑。
 */
internal class AiAssistantStatusTracker {
    private val pendingKeys = LinkedHashSet<AiAssistantStatusKey>()
    private val completedKeys = LinkedHashSet<AiAssistantStatusKey>()

    fun resolveStatuses(
        requested: Collection<AiAssistantStatusKey>,
        responseItems: Collection<AiAssistantMessageStatus>,
    ): List<AiAssistantStatusKey> {
        val statusByKey = LinkedHashMap<AiAssistantStatusKey, AiAssistantMessageStatus>()
        // Indexes items by session and message id. Items whose key fails to normalize are skipped,
        // and a later duplicate overwrites an earlier one.
        responseItems.mapNotNull { status ->
            AiAssistantStatusKey(
                sessionId = status.sessionId,
                assistantMessageId = status.assistantMessageId,
            ).normalized()?.let { key -> key to status }
        }.forEach { (key, status) -> statusByKey[key] = status }

        val statusByClientRequestId = LinkedHashMap<String, AiAssistantMessageStatus>()
        responseItems.mapNotNull { status ->
            AiAssistantStatusKey(clientRequestId = status.clientRequestId)
                .normalized()
                ?.clientRequestId
                ?.let { clientRequestId -> clientRequestId to status }
        }.forEach { (clientRequestId, status) ->
            statusByClientRequestId[clientRequestId] = status
        }
        val newlyCompleted = mutableListOf<AiAssistantStatusKey>()
        // Keys not currently pending are ignored, and a pending key with no matching item stays
        // pending.
        requested.mapNotNull { key -> key.normalized() }.forEach { key ->
            if (!pendingKeys.contains(key)) {
                return@forEach
            }
            val status = if (key.usesClientRequestId()) {
                statusByClientRequestId[key.clientRequestId]
            } else {
                statusByKey[key]
            } ?: return@forEach
            // When the item is not found, session-keyed requests settle without being reported,
            // while client-request keys stay pending for a later query.
            if (!status.found) {
                if (!key.usesClientRequestId()) {
                    markCompleted(listOf(key))
                }
                return@forEach
            }

            val supersededBy = status.supersededBy?.trim().orEmpty()
            // For a session key whose own message id comes back as the replacement, the status is
            // handled normally instead.
            if (supersededBy.isNotEmpty() && (key.usesClientRequestId() || supersededBy != key.assistantMessageId)) {
                // Client-request keys take the session the server reports, while session keys keep
                // their own.
                val replacementKey = AiAssistantStatusKey(
                    sessionId = if (key.usesClientRequestId()) status.sessionId else key.sessionId,
                    assistantMessageId = supersededBy,
                ).normalized()
                if (replacementKey != null) {
                    markCompleted(listOf(key))
                }
                // For example, if A is superseded by B, A settles unreported and B is queued
                // unless B is already completed. If B fails to normalize, A stays pending.
                if (replacementKey != null && !completedKeys.contains(replacementKey)) {
                    pendingKeys.add(replacementKey)
                }
                return@forEach
            }

            // Locale.US keeps the lowercasing independent of locale. Unknown or null statuses
            // leave the key pending.
            when (status.status?.lowercase(Locale.US)) {
                "completed" -> {
                    markCompleted(listOf(key))
                    newlyCompleted.add(key)
                }
                "failed", "stopped" -> {
                    markCompleted(listOf(key))
                }
            }
        }
        return newlyCompleted
    }

    fun reset(clearCompleted: Boolean) {
        pendingKeys.clear()
        if (clearCompleted) {
            completedKeys.clear()
        }
    }

    fun markCompleted(items: Collection<AiAssistantStatusKey>) {
        items.forEach { key ->
            pendingKeys.remove(key)
            completedKeys.add(key)
        }
    }

    fun hasNoPending(): Boolean = pendingKeys.isEmpty()

    /**
     * Replaces the pending set rather than merging into it.
     */
    fun setPending(collection: Collection<AiAssistantStatusKey>) {
        pendingKeys.clear()
        collection.mapNotNull { key -> key.normalized() }
            .filter { key -> !completedKeys.contains(key) }
            .forEach { pendingKeys.add(it) }
    }

    fun getPendingList(): List<AiAssistantStatusKey> = pendingKeys.toList()
}

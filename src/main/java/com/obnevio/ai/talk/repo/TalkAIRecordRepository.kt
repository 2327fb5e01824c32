/*
 * Fetches, caches, saves and deletes chat records and preset questions through the API from
 * ChatNoteApiProvider, and turns each fetched record's JSON content into lists of Event objects.
 * Record lists and preset questions are cached in the companion object, so every instance shares
 * them. A cached record list is returned without a network call until clearCache or
 * removeCachedRecordsBySessionId drops it. The remote calls (clearRecords, removeRecord,
 * saveRecords) never change that cache, so callers must clear it themselves to see fresh data.
 * Every network method catches its own errors and returns false, null or an empty list rather than
 * throwing.
 */
package com.obnevio.ai.talk.repo

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import com.google.gson.JsonSyntaxException
import com.obnevio.ai.talk.http.ChatNoteApiProvider
import com.obnevio.ai.talk.http.GetRecordsByPageResponse
import com.obnevio.ai.talk.http.GetRecordsByUser
import com.obnevio.ai.talk.http.PresetQuestionResponse
import com.obnevio.ai.talk.http.RemoveRecordRequest
import com.obnevio.ai.talk.http.SaveRecordRequest
import com.obnevio.ai.talk.session.CmdMeta
import com.obnevio.ai.talk.session.DONEEvent
import com.obnevio.ai.talk.session.Event
import com.obnevio.ai.talk.session.ObjectEvent
import com.obnevio.ai.talk.session.SSEMessageResponder
import app.util4.logResponse
import logging3.Timber as Logger
import app.talk.parser.CmdMetaDeserializer
import app.talk.parser.EventDeserializer

class TalkAIRecordRepository {
    private val apiService = ChatNoteApiProvider.getApi()
    /**
     * The custom adapters let Gson build the concrete Event and CmdMeta subtypes from JSON;
     * without them the Array<Event> parse below could not create the abstract or polymorphic
     * types.
     */
    private val gson: Gson = GsonBuilder().apply {
        registerTypeAdapter(Event::class.java, EventDeserializer())
        registerTypeAdapter(CmdMeta::class.java, CmdMetaDeserializer())
    }.create()

    companion object {
        // Each value holds one inner list per parsed record, in sorted order. Lookups rely on
        // GetRecordsByUser's equals and hashCode.
        private val recordCache = mutableMapOf<GetRecordsByUser, List<List<Event>>>()
        // An empty list stands for "not loaded yet", so an empty server answer is fetched again on
        // every call.
        private var presetQuestions: List<PresetQuestionResponse.PresetQuestion> = emptyList()

        // Captured once, when the companion object is first initialised, and never updated.
        private val startTime = System.currentTimeMillis()

        @JvmStatic
        fun getStartTime(): Long {
            return startTime
        }
    }

    suspend fun clearRecords(): Boolean {
        return try {
            // Each log call is guarded by its level check, so the message string is built only
            // when that level is enabled.
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "TalkAIRecordRepository Clear records")
            }

            val response = apiService?.clearRecord()
            // A null API service or a null response both count as failure.
            response?.success() ?: false
        } catch (e: Throwable) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, e, "TalkAIRecordRepository Failed to clear records")
            }
            false
        }
    }

    suspend fun getApiRecordsWithCache(user: GetRecordsByUser): List<List<Event>>? {
        // A cache hit skips the network entirely, even if clearRecords or removeRecord has changed
        // the server since.
        recordCache[user]?.let {
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "TalkAIRecordRepository Found cached records: $it")
            }
            return it
        }

        return try {
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "TalkAIRecordRepository Fetching records: $user")
            }

            val response = apiService?.getRecordsByPageV2(user.request)

            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "TalkAIRecordRepository Fetched records: $response")
            }

            if (response != null && response.success()) {
                // Sorting is by createTime, then USER before any other role. For example, an
                // ASSISTANT and a USER record both at time 100 come out USER first, then
                // ASSISTANT.
                val records = response.data?.records?.sortedWith(
                    compareBy<GetRecordsByPageResponse.Data.Record> { it.createTime }
                        .thenBy { if (it.role == "USER") 0 else 1 }
                )

                val eventsList = mutableListOf<List<Event>>()
                records?.forEach { record ->
                    try {
                        /**
                         * Each record's content is a JSON array of events; every event gets the
                         * record's createTime, and the ObjectEvents are passed to fillLocalInfo.
                         */
                        gson.fromJson(
                            record.content,
                            Array<Event>::class.java
                        ).toList().also { events ->
                            events.forEach {
                                // Set the createTime to the record's createTime
                                it.createTime = record.createTime
                            }
                            SSEMessageResponder.fillLocalInfo(events.filterIsInstance<ObjectEvent>().toTypedArray())
                        }
                    } catch (e: JsonSyntaxException) {
                        if (Logger.isLoggable(6, null)) {
                            Logger.log(6, null, e, "TalkAIRecordRepository Failed to parse record content to Event")
                        }
                        // Returning null skips only this record, and the loop carries on with the
                        // rest.
                        null
                    } catch (e: JsonParseException) {
                        if (Logger.isLoggable(6, null)) {
                            Logger.log(6, null, e, "TalkAIRecordRepository Failed to parse record content to Event")
                        }
                        null
                    }?.let { events ->
                        if (!(events.size == 1 && events[0] is DONEEvent)) {
                            eventsList += events
                        }
                    }
                }

                // Only a successful fetch is cached, so a failed or null result is retried on the
                // next call.
                recordCache[user] = eventsList
                eventsList
            } else {
                null
            }
        } catch (e: Exception) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, e, "TalkAIRecordRepository Failed to fetch records")
            }
            null
        }
    }

    suspend fun getPresetQuestionsWithCache(): List<PresetQuestionResponse.PresetQuestion> {
        return try {
            // This early return happens inside the try, so the network call is made only while the
            // list is empty.
            if (presetQuestions.isNotEmpty()) {
                return presetQuestions
            }

            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "TalkAIRecordRepository Get preset questions")
            }

            val response = apiService?.presetQuestion()

            if (response != null && response.success()) {
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "TalkAIRecordRepository Got preset questions: $response")
                }

                val questions = response.data?.presetQuestions ?: emptyList()
                presetQuestions = questions
                questions
            } else {
                if (Logger.isLoggable(6, null)) {
                    Logger.log(6, null, null, "TalkAIRecordRepository Failed to get preset questions: $response")
                }
                emptyList()
            }
        } catch (e: Throwable) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, e, "TalkAIRecordRepository Failed to get preset questions")
            }
            emptyList()
        }
    }

    fun clearCache() {
        recordCache.clear()
    }

    fun removeCachedRecordsBySessionId(sessionId: String) {
        // Removing through the iterator avoids a ConcurrentModificationException while walking the
        // map.
        val iterator = recordCache.entries.iterator()
        while (iterator.hasNext()) {
            // An entry matches only when the id of the last event in its last record equals
            // sessionId; an empty record list or an empty last record gives null and never
            // matches.
            if (iterator.next().value.lastOrNull()?.lastOrNull()?.id == sessionId) {
                iterator.remove()
            }
        }
    }

    suspend fun removeRecord(sessionId: String): Boolean {
        return try {
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "TalkAIRecordRepository Remove record sessionId:$sessionId")
            }

            // This removes the record on the server only; the cached copy stays until
            // removeCachedRecordsBySessionId is called.
            val response = apiService?.removeRecord(RemoveRecordRequest(sessionId))
            logResponse(response, "TalkAIRecordRepository Remove record:$sessionId")
            response?.success() ?: false
        } catch (e: Throwable) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, e, "TalkAIRecordRepository Failed to remove record sessionId:$sessionId")
            }
            false
        }
    }

    suspend fun saveRecords(request: SaveRecordRequest): Boolean {
        return try {
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "TalkAIRecordRepository Saving records: $request")
            }

            val response = apiService?.saveRecord(request)

            // A successful save does not update recordCache, so cached lists for that user stay
            // stale until they are cleared.
            if (response != null && response.success()) {
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "TalkAIRecordRepository Saved records: $request")
                }
                true
            } else {
                if (Logger.isLoggable(6, null)) {
                    Logger.log(6, null, null, "TalkAIRecordRepository Failed to save records: $response")
                }
                false
            }
        } catch (e: Exception) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, e, "TalkAIRecordRepository Failed to save records")
            }
            false
        }
    }
}

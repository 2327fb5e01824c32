/*
 * Runs one chat session at a time as a singleton. sendEvent picks a command for the outgoing event
 * and starts it with this object as its listener. Further sends are refused until finish or reset
 * clears that command. The command reports results through addEvents, which appends to eventCells,
 * a list of cells that each group related events. After every append the newest cell is saved in
 * the background as a history record, deduplicated by the id of its last event. Some exception
 * status codes are sent on errorChannel; one triggers restartSession, which closes the session and
 * issues a new session id.
 */
package com.obnevio.ai.talk.session

import com.evernote.android.ce.formdialogrequest.AppInitHelper
import com.google.gson.GsonBuilder
import com.obnevio.ai.talk.http.SaveRecordRequest
import com.obnevio.ai.talk.repo.TalkAIRecordRepository
import com.obnevio.ai.talk.util.generateRandomId
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import java.util.Collections
import logging3.Timber as AppLogger

object ChatSessionService : SessionListener {
    /**
     * Replaced by restartSession; hasCurrentSession compares cells against it, and saved records
     * fall back to it.
     */
    val currentSessionId = MutableStateFlow(generateRandomId())
    /**
     * The lists are always replaced and never mutated, so every change emits a new value.
     */
    val eventCells = MutableStateFlow<List<List<Event>>>(emptyList())
    /**
     * Conflated, so an unread error is overwritten by the next one and trySend never suspends.
     */
    val errorChannel = Channel<SessionCountType>(Channel.CONFLATED)

    /**
     * While this is non-null, sendEvent rejects new events; while it is null, addEvents drops
     * incoming ones.
     */
    private var currentOperation: SessionCommand<out Event>? = null
    private val sessionRepo = TalkAIRecordRepository()
    private val gson = GsonBuilder().create()
    val sessionActive = MutableStateFlow(false)

    // 用于跟踪已经保存过的事件ID，避免重复保存
    private val savedEventIds: MutableSet<String> = Collections.synchronizedSet(mutableSetOf<String>())
    /**
     * Saves only when the cell ends with an ASSISTANT event that is a DONEEvent, or with any
     * ASSISTANT event when forceSave is set, as finishCurrentSession does. Exceptions are logged
     * and swallowed inside the background coroutine.
     */
    private suspend fun saveRecordSafely(events: List<Event>?, forceSave: Boolean = false) {
        if (events.isNullOrEmpty()) return
        val lastEvent = events.lastOrNull()
        if (lastEvent == null || lastEvent.role != "ASSISTANT") return
        if (lastEvent !is DONEEvent && !forceSave) return
        try {
            val type = if (lastEvent.role == "USER") 2 else 1
            recordLastSessionIfNecessary(events, type, lastEvent)
        } catch (e: Exception) {
            if (AppLogger.isLoggable(6, null)) {
                AppLogger.log(6, null, e, "ChatSessionService Failed to save record")
            }
        }
    }

    /**
     * Claims last.id in savedEventIds before saving, so a second call for the same final event
     * returns early. The claim is released if the repository reports failure, which allows a later
     * retry.
     */
    private suspend fun recordLastSessionIfNecessary(events: List<Event>, type: Int, last: Event) {
        if (!savedEventIds.add(last.id)) {
            if (AppLogger.isLoggable(3, null)) {
                AppLogger.log(3, null, null, "ChatSessionService recordLastSessionIfNecessary: ${events.firstOrNull()?.id} already saved")
            }
            return
        }
        // Drops loading placeholders, object-created markers and object events without text.
        val eventList = events.filter {
            when (it) {
                is LoadingEvent -> false
                is ObjectCreatedEvent -> false
                is ObjectEvent -> !it.text.isNullOrEmpty()
                else -> true
            }
        }
        val textEventList = eventList.filterIsInstance<TextEvent>()
        val reasoningEventList = eventList.filterIsInstance<ReasoningEvent>()
        // Text fragments and reasoning fragments are each merged into one event, joined in order,
        // keeping the first fragment's id and role, and placed after all other events. Example:
        // text "Hel" (id a) and "lo" (id b) become one TextEvent with id a and text "Hello".
        val combinedEvents =
            if (textEventList.isNotEmpty() || reasoningEventList.isNotEmpty()) {
                eventList.filterNot {
                    it is TextEvent || it is ReasoningEvent
                } + listOfNotNull(
                    if (textEventList.isNotEmpty())
                        TextEvent(
                            id = textEventList.firstOrNull()?.id ?: "",
                            text = textEventList.joinToString("") { it.text ?: "" },
                            role = textEventList.firstOrNull()?.role,
                            sessionId = currentSessionId.value
                        )
                    else null,
                    if (reasoningEventList.isNotEmpty())
                        ReasoningEvent(
                            id = reasoningEventList.firstOrNull()?.id ?: "",
                            text = reasoningEventList.joinToString("") { it.text ?: "" },
                            role = reasoningEventList.firstOrNull()?.role,
                            sessionId = currentSessionId.value
                        )
                    else null
                )
            } else {
                eventList
            }

        // Nothing is stored when only DONEEvent markers remain.
        if (combinedEvents.isEmpty() || combinedEvents.all { it is DONEEvent }) return
        val json = gson.toJson(combinedEvents)
        // eventId is the same id used as the dedup key above.
        val request =
            SaveRecordRequest(
                role = type,
                sessionId = last.sessionId ?: currentSessionId.value,
                content = json,
                eventId = last.id
            )
        val saved = sessionRepo.saveRecords(request)
        if (!saved) {
            if (AppLogger.isLoggable(6, null)) {
                AppLogger.log(6, null, null, "ChatSessionService Failed to save record")
            }
            savedEventIds.remove(last.id)
        }
    }

    /**
     * 保存到历史记录，防止重复保存相同事件
     */
    private fun saveToHistory(forceSave: Boolean = false) {
        // Only the newest cell is considered, filtered by each event's wantToSaveRecord. The cell
        // is captured here synchronously before the save is launched on GlobalScope.
        val lastEvents = eventCells.value.lastOrNull()?.filter { e -> e.wantToSaveRecord() }
        if (!lastEvents.isNullOrEmpty()) {
            GlobalScope.launch {
                saveRecordSafely(lastEvents, forceSave)
            }
        }
    }

    /**
     * Appends to the last cell only when sameCell is true and the current last event accepts the
     * first new event through inSameCell; otherwise the batch becomes a new cell. Events that
     * arrive while no command is active are ignored.
     */
    override fun addEvents(newEvents: List<Event>, sameCell: Boolean) {
        if (newEvents.isEmpty()) return
        if (currentOperation == null) return
        val lastEvent = eventCells.value.lastOrNull()?.lastOrNull()
        if (sameCell && lastEvent != null && lastEvent.inSameCell(newEvents.firstOrNull())) {
            val lastRecord = eventCells.value.last()
            eventCells.value =
                eventCells.value.dropLast(1) + listOf(lastRecord + newEvents)
        } else {
            eventCells.value = eventCells.value + listOf(newEvents)
        }
        saveToHistory()
        // Only the first ExceptionEvent in the batch is examined; any other status code is
        // appended but triggers nothing.
        val lastException = newEvents.firstOrNull { it is ExceptionEvent }
        if (lastException != null) {
            // 根据错误码通知界面或重新开始会话
            when ((lastException as ExceptionEvent).status?.code) {
                1004 -> {
                    errorChannel.trySend(com.obnevio.ai.talk.session.SessionCountType.CHAT_COUNT)
                }
                1010 -> {
                    errorChannel.trySend(com.obnevio.ai.talk.session.SessionCountType.PAGE_COUNT)
                }
                1011 -> {
                    errorChannel.trySend(com.obnevio.ai.talk.session.SessionCountType.WORD_COUNT)
                }
                // restartSession only acts if some cell carries the current session id.
                0x1903 -> {
                    restartSession()
                }
            }
        }
    }

    /**
     * Clears the active command so sendEvent accepts the next event; eventCells is left as it is.
     */
    override fun reset() {
        currentOperation = null
        sessionActive.value = false
    }

    /**
     * True if the first event of any cell belongs to the current session id.
     */
    fun hasCurrentSession() = eventCells.value.any {
        it.firstOrNull()?.sessionId == currentSessionId.value
    }

    /**
     * The last cell is captured for saving before the clear, so it is still stored.
     */
    fun clearSession() {
        finishCurrentSession()
        eventCells.value = emptyList()
        sessionActive.value = false
    }

    fun clearEvents() {
        eventCells.value = emptyList()

    }
    /**
     * Matches only the first event of each cell and removes the whole cell.
     */
    fun removeEventById(id:String){
        eventCells.value = eventCells.value.filterNot {
            it.firstOrNull()?.id == id
        }
    }
    /**
     * While a command is active, the event is rejected and a message is shown. GenerateNoteEvent
     * gets a note generator, clip commands get a clipper, and everything else gets a message
     * responder.
     */
    fun sendEvent(event: Event) {
        if (currentOperation != null) {
            if (AppLogger.isLoggable(6, null)) {
                AppLogger.log(6, null, null, "ChatSessionService sendMsg: $event failed last session ongoing!")
            }
            // 提供用户反馈
            AppInitHelper.navigationService.showMessage("上一条会话未结束,请稍后再试")
            return
        }
        
        currentOperation = when (event) {
            is GenerateNoteEvent -> ChatNoteGenerator(event)
            is CmdEvent -> {
                if (event.isClip()) {
                    ChatNoteClipper(event)
                } else {
                    SSEMessageResponder(event)
                }
            }

            else -> {
                SSEMessageResponder(event)
            }
        }
        sessionActive.value = true
        // currentOperation is assigned before start, so events that start reports at once pass the
        // guard in addEvents.
        currentOperation?.start(this)
    }

    /**
     * Strips loading placeholders from the last cell before finishing. Because reset comes after
     * finish, events reported synchronously from finish are still accepted. The final save is
     * forced even without a DONEEvent.
     */
    fun finishCurrentSession() {
        val lastEvents = eventCells.value.lastOrNull()
        if (!lastEvents.isNullOrEmpty()) {
            eventCells.value =
                eventCells.value.dropLast(1) + listOf(lastEvents.filterNot { it is LoadingEvent })
        }
        currentOperation?.finish()
        reset()
        saveToHistory(true)
    }

    /**
     * Returns false and changes nothing when no cell belongs to the current session id. Otherwise
     * it finishes the session, switches to a new id and keeps the existing cells.
     */
    fun restartSession(): Boolean {
        return if (hasCurrentSession()) {
            finishCurrentSession()
            currentSessionId.value = generateRandomId()
            true
        } else {
            false
        }
    }
}

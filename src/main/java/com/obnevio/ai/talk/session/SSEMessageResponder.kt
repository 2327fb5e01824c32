/*
 * Streams the assistant's reply to one outgoing Event over server-sent events and passes the
 * results, in order, to a SessionListener. start launches a coroutine that drains messageChannel
 * and queues the user's own event. It then encodes the event into the query string and opens the
 * event source. TalkSseListener passes each frame to dispatchEvent, which parses it and queues
 * listener actions. Command, question and object frames wait in pendingEvents until a DONE frame
 * releases them. finish stops the stream and the consumer and asks the server to cancel by request
 * id.
 */
package com.obnevio.ai.talk.session

import android.util.Base64
import com.evernote.Evernote
import com.evernote.android.ce.formdialogrequest.AppInitHelper.Companion.accountService
import com.evernote.android.ce.formdialogrequest.AppInitHelper.Companion.noteService
import com.evernote.android.ce.formdialogrequest.AppInitHelper.Companion.trackerService
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.obnevio.ai.talk.http.CancelRequest
import com.obnevio.ai.talk.http.ChatNoteApi
import com.obnevio.ai.talk.http.ChatNoteApiProvider
import com.obnevio.ai.talk.service.TalkServiceImpl
import com.obnevio.utils.AccountPrefs
import logging3.Timber as DebugLogger
import device.DeviceInfo
import java.util.Date
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging3.Timber as Logger
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import app.talk.parser.CmdMetaDeserializer
import okhttp3.sse.EventSource
import okhttp3.sse.EventSourceListener
import okhttp3.sse.EventSources

/**
 * Nothing in this class resets pendingEvents or textStarted, so each instance carries the stream
 * state of the one request it was created for.
 */
internal class SSEMessageResponder(val event: Event) : SessionCommand<Event> {
    private val talkToNotePath = "/third/ai-chat-note/api/talk-to-note"
    private val talkToInternetPath = "/third/ai-chat-note/api/talk-to-internet"
    private var responseJob: Job? = null

    private val api: ChatNoteApi? = ChatNoteApiProvider.getApi()

    private val deSerializerGson = GsonBuilder().apply {
        registerTypeAdapter(CmdMeta::class.java, CmdMetaDeserializer())
    }.create()
    private val serializerGson = Gson()

    /**
     * Each element is an action applied to the listener, and a null element ends the consumer loop
     * in start. Because capacity is unlimited, trySend from the SSE callbacks does not fail for
     * lack of room and never suspends.
     */
    internal val messageChannel = Channel<((SessionListener) -> Unit)?>(Channel.UNLIMITED)

    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder().run {
            connectTimeout(5, TimeUnit.MINUTES)
            writeTimeout(5, TimeUnit.MINUTES)
            readTimeout(5, TimeUnit.MINUTES)
            addInterceptor(DeviceInfo())
            build()
        }
    }
    private var eventSource: EventSource? = null
    /**
     * CMD, question and OBJECT events collect here and are emitted only when a DONE frame arrives,
     * placed ahead of the DONE event itself.
     */
    private val pendingEvents = ArrayList<Event>()
    /**
     * Set by the first TEXT or REASONING frame. After that, PROGRESS frames are dropped so that
     * loading text cannot appear after real content.
     */
    private var textStarted = false

    /**
     * A parse failure is caught and logged rather than thrown. The frame then contributes nothing,
     * and an empty list queues no action.
     */
    internal fun dispatchEvent(eventType: String?, data: String) {
        val events = ArrayList<Event>()
        try {
            when (eventType) {
                "TEXT" -> {
                    events.add(deSerializerGson.fromJson(data, TextEvent::class.java))
                    textStarted = true
                }
                "REASONING" -> {
                    events.add(deSerializerGson.fromJson(data, ReasoningEvent::class.java))
                    textStarted = true
                }
                "CMD" -> {
                    pendingEvents.addAll(deSerializerGson.fromJson(data, Array<CmdEvent>::class.java))
                }
                "AI_GENERATE_QUESTION" -> {
                    pendingEvents.addAll(deSerializerGson.fromJson(data, Array<AIGenerateQuestionEvent>::class.java))
                    trackerService.trackEvent("yx_ai_assistant", "result_panel", "question_show")
                    DebugLogger.d { "trackEvent: result_panel, question_show" }
                }
                "PRESET_QUESTION" -> {
                    pendingEvents.addAll(deSerializerGson.fromJson(data, Array<PresetQuestionEvent>::class.java))
                    trackerService.trackEvent("yx_ai_assistant", "result_panel", "question_show")
                    DebugLogger.d { "trackEvent: result_panel, question_show" }
                }
                "OBJECT" -> {
                    // Note titles and material names are filled in before the events join
                    // pendingEvents, so they are complete when DONE releases them.
                    pendingEvents.addAll(deSerializerGson.fromJson(data, Array<ObjectEvent>::class.java).apply {
                        fillLocalInfo(this)
                    })
                }
                "DONE" -> {
                    if (pendingEvents.isNotEmpty()) {
                        events.addAll(pendingEvents)
                        pendingEvents.clear()
                    }
                    // If the server sends an empty id or a missing session id, the DONE event
                    // takes the request's own values so it can be matched to the request.
                    events.add(deSerializerGson.fromJson(data, DONEEvent::class.java).apply {
                        if (id.isEmpty()) {
                            id = this@SSEMessageResponder.event.id
                        }
                        if (sessionId.isNullOrEmpty()) {
                            sessionId = this@SSEMessageResponder.event.sessionId
                        }
                    })
                }
                "PROGRESS" -> if (!textStarted) {
                    events.add(deSerializerGson.fromJson(data, LoadingEvent::class.java).apply {
                        this.text = this.buildProgressText()
                    })
                }
                "EXCEPTION" -> {
                    events.add(deSerializerGson.fromJson(data, ExceptionEvent::class.java))
                }
                "PRE_EVENT_MARKER" -> {
                    events.add(deSerializerGson.fromJson(data, PreEventMarker::class.java))
                }
                else -> {
                    if (Logger.isLoggable(3, null)) {
                        Logger.log(3, null, null, "TalkSSE Unsupported event type: $eventType")
                    }
                }
            }
        } catch (exp: Throwable) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "TalkSSE onEvent : $exp")
            }
        }
        // Every event parsed from one frame shares this millisecond timestamp.
        val ts = Date().time.toString()
        events.forEach {
            it.role = "ASSISTANT"
            it.createTime = ts
        }
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "TalkSSE onEventParsed : events = $events")
        }
        // Example: a TEXT frame gives one AddSingleEventAction. A DONE frame after two CMD frames
        // gives one AddEventsAction holding [cmd, cmd, done]. An empty list passes all() but the
        // loop sends nothing.
        if (events.all { it is TextEvent }) {
            for (event in events) {
                messageChannel.trySend(AddSingleEventAction(event))
            }
        } else {
            messageChannel.trySend(AddEventsAction(events))
        }
    }

    /**
     * Local work stops first, the stream and then the consumer, so no further actions reach the
     * listener. The server-side cancel is fire-and-forget, is skipped when api is null, and its
     * failure is only logged.
     */
    override fun finish() {
        eventSource?.cancel()
        responseJob?.cancel()
        GlobalScope.launch {
            try {
                api?.cancelStream(CancelRequest(request_id = event.id))
            } catch (exp: Throwable) {
                if (Logger.isLoggable(6, null)) {
                    Logger.log(6, null, exp, "cancelSession failed")
                }
            }
        }
    }

    /**
     * The consumer starts before anything is queued. Since the channel buffers, the actions still
     * run in queue order: the user's event, then the loading placeholder, then the streamed
     * replies.
     */
    override fun start(messageHandler: SessionListener) {
        responseJob = GlobalScope.launch {
            // Actions are handed to the listener one by one, with a short pause before each
            for (action in messageChannel) {
                // The pause also comes before a null terminator, so the loop stops 60 ms after the
                // null is taken.
                delay(60)
                if (action == null) {
                    return@launch
                }
                action.invoke(messageHandler)
            }
        }
        messageChannel.trySend { sessionListener: SessionListener ->
            sessionListener.addEvents(listOf(event))
        }
        val baseUrl = (accountService as TalkServiceImpl).getBaseUrl()
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "TalkSSE sendEvent $event")
        }
        val body = serializerGson.toJson(event).toByteArray(Charsets.UTF_8)
        // The JSON is Base64 without padding or line breaks. The two replacements that follow make
        // it URL-safe; for example "ab+/" becomes "ab-_".
        var encodeBody = Base64.encodeToString(body, Base64.NO_PADDING or Base64.NO_WRAP)
        encodeBody = encodeBody.replace("/", "_")
        encodeBody = Pattern.compile("\\+").matcher(encodeBody).replaceAll("-")
        val grantSwitcher = "1"

        // Defaults to true when the flag has never been stored.
        val shouldDeepThink = accountService.readFlag("sp_key_deep_think", true)

        // Only a stored value of 1 selects the note endpoint; 0, the default, and any other value
        // select the internet endpoint.
        val target = AccountPrefs.getInt(Evernote.getAppContext(), "sp_key_talk_target", 0)
        val path = when (target) {
            0 -> talkToInternetPath
            1 -> talkToNotePath
            else -> talkToInternetPath
        }
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "TalkSSE talk to path $path")
        }
        val urlBuilder = (baseUrl + path).toHttpUrl().newBuilder().apply {
            addQueryParameter("event", encodeBody)
            addQueryParameter("grantSwitcher", grantSwitcher)
            addQueryParameter("shouldDeepThink", shouldDeepThink.toString())
        }
        val httpUrl = urlBuilder.build()
        val request = Request.Builder().apply {
            url(httpUrl.toUri().toString().toHttpUrl())
            get()
            // The auth token is sent as a header, not as a query parameter.
            header("auth", (accountService as TalkServiceImpl).getAuthToken())
        }.build()
        // Queued after the user's event so the placeholder appears below it while the stream
        // connects.
        messageChannel.trySend(
            AddLoadingEventAction(
                event.id, this@SSEMessageResponder
            )
        )
        // OkHttp opens the connection asynchronously and invokes the listener on its own threads.
        // This is why results are passed through the channel and not handed directly to the
        // listener.
        eventSource = EventSources.createFactory(client).newEventSource(request, com.obnevio.ai.talk.session.TalkSseListener(this))
    }

    /**
     * Translates stream callbacks into channel messages for the owner. A normal close and a
     * failure both end the message with EOMSessionAction, and a failure adds the throwable.
     */
    private class TalkSseListener(private val owner: SSEMessageResponder) : EventSourceListener() {
        override fun onClosed(sseEvent: EventSource) {
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "onClosed $sseEvent")
            }
            owner.messageChannel.trySend(EOMSessionAction(owner.event))
        }

        override fun onEvent(sseEvent: EventSource, id: String?, type: String?, data: String) {
            try {
                // dispatchEvent already guards its parsing; this catch also covers the logging and
                // queuing that follow it.
                owner.dispatchEvent(type, data)
            } catch (exp: Throwable) {
                if (Logger.isLoggable(6, null)) {
                    Logger.log(6, null, null, "TalkSSE onEvent : $exp")
                }
            }
        }

        override fun onFailure(sseEvent: EventSource, t: Throwable?, response: Response?) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, t, "onFailure $sseEvent")
            }
            owner.messageChannel.trySend(EOMSessionAction(owner.event, t = t))
        }

        override fun onOpen(sseEvent: EventSource, response: Response) {
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "onOpen $sseEvent")
            }
        }
    }

    companion object {
        internal val cache: MutableMap<String, MutableList<Pair<String, String>>> = LinkedHashMap()

        /**
         * Mutates the given events in place. NOTE events that have a guid get their titles from
         * one batched query, with an empty string when no note matches. MATERIAL events that have
         * a guid get a name and mime type from one query each. Other events are left untouched.
         */
        internal fun fillLocalInfo(events: Array<ObjectEvent>) {
            val objectNoteEvents = events.filter { it.meta.objectType == "NOTE" && it.meta.guid != null }
            // The tracking event fires once per frame, however many note events it holds.
            if (objectNoteEvents.isNotEmpty()) {
                trackerService.trackEvent("yx_ai_assistant", "result_panel", "note_show")
                DebugLogger.d { "trackEvent: result_panel, note_show" }
            }
            // 根据 guid 匹配 note 信息
            val notes = noteService.queryNotesByGuid(objectNoteEvents.map { it.meta.guid!! })
            objectNoteEvents.forEach { objectEvent ->
                val note = notes.find { it.guid == objectEvent.meta.guid }
                objectEvent.text = note?.title ?: ""
            }
            // 处理资源
            events.filter { it.meta.objectType == "MATERIAL" && it.meta.guid != null }.forEach {
                val pair = noteService.queryMaterialName(it.meta.guid!!, true)
                it.text = pair.first
                it.meta.mime = pair.second
            }
        }
    }
}

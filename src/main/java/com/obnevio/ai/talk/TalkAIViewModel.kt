/*
 * Builds the AI talk chat list by merging three sources (loaded history records, local prompt
 * items, and live event cells from the shared session service) and posts the merged list to a
 * LiveData. The companion holds state shared by every instance: the target value, the history
 * records flow and the session loading flag. The paging methods fetch records in pages of 50,
 * using a Base64 JSON timestamp as the cursor. Actions from the user become events stamped with a
 * fresh id, role "USER" and the current session id, then go to the session. The combine in init
 * rebuilds the list whenever the session's cells change.
 */
package com.obnevio.ai.talk

import android.app.Application
import android.util.Base64
import androidx.annotation.StringRes
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import app.state.ChatItemType
import com.evernote.Evernote
import com.evernote.android.ce.formdialogrequest.AppInitHelper
import com.obnevio.R
import com.obnevio.ai.talk.http.GetRecordsByPageRequest
import com.obnevio.ai.talk.http.GetRecordsByUser
import com.obnevio.ai.talk.model.TalkAIChatItem
import com.obnevio.ai.talk.model.TalkAiMaterialInfo
import com.obnevio.ai.talk.model.TalkAiNoteInfo
import com.obnevio.ai.talk.repo.TalkAIRecordRepository
import com.obnevio.ai.talk.service.TalkServiceImpl
import com.obnevio.ai.talk.session.AIGenerateQuestionEvent
import com.obnevio.ai.talk.session.AnswerByGrantNoteMeta
import com.obnevio.ai.talk.session.ChatSessionService
import com.obnevio.ai.talk.session.CmdEvent
import com.obnevio.ai.talk.session.DONEEvent
import com.obnevio.ai.talk.session.Event
import com.obnevio.ai.talk.session.ExceptionEvent
import com.obnevio.ai.talk.session.GenerateNoteEvent
import com.obnevio.ai.talk.session.LoadingEvent
import com.obnevio.ai.talk.session.ObjectCreatedEvent
import com.obnevio.ai.talk.session.ObjectEvent
import com.obnevio.ai.talk.session.ObjectMeta
import com.obnevio.ai.talk.session.PreEventMarker
import com.obnevio.ai.talk.session.PresetQuestionEvent
import com.obnevio.ai.talk.session.PresetQuestionMeta
import com.obnevio.ai.talk.session.ReasoningEvent
import com.obnevio.ai.talk.session.TextEvent
import com.obnevio.ai.talk.util.generateRandomId
import com.obnevio.utils.AccountPrefs
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import logging3.Timber as Logger
import org.json.JSONObject

class TalkAIViewModel(application: Application) : AndroidViewModel(application) {


    /**
     * Both paging methods read through this cache; restartSession clears it and deleteChatItem
     * removes single entries.
     */
    internal val repository = TalkAIRecordRepository()
    /**
     * Set once a loadMoreRecords page comes back empty, which stops further paging; only
     * restartSession resets it.
     */
    private var hasNoMoreRecords = false
    /**
     * Guards loadLastRecords against a second request while one is running; it is cleared after
     * the request returns.
     */
    private var loadingRecords = false

    // 获取单例的 SessionManager 实例
    private val session = ChatSessionService

    /**
     * Local items placed between history and the live session in the merged list, such as the
     * welcome questions or the restart prompt.
     */
    private val chatItemsState = MutableStateFlow<List<TalkAIChatItem>>(emptyList())
    /**
     * True while a loadMoreRecords request runs; loadMoreRecords also uses it to refuse a second
     * page request while one is pending.
     */
    private val loadingLiveData = MutableLiveData<Boolean>(false)
    internal val sessionActiveLiveData = MutableLiveData<Boolean>(false)
    private val sessionActiveState: LiveData<Boolean> = sessionActiveLiveData


    // 懒加载的 LiveData
    private val chatItemsLazy by lazy { MutableLiveData<List<TalkAIChatItem>>() }

    // 懒加载的 LiveData
    private val sessionLiveDataLazy by lazy {
        // Created lazily, but the combinedState initializer reads it during construction, so the
        // conversion happens when the ViewModel is built.
        val activeLiveData = session.sessionActive.asLiveData()
        activeLiveData
    }

    // Set when the notes plugin was switched; the next question then opens a new session.
    private var pluginChanged = false

    /**
     * False means input is blocked; combinedState reads it together with session activity.
     */
    internal var inputEnabled = MutableLiveData(true)  // 输入框可用性
    /**
     * True when the session is active or input is disabled. For example, inactive and inputEnabled
     * false gives true. Each source recomputes with the other's current value, and a session value
     * not yet emitted (null) counts as inactive.
     */
    private val combinedState = MediatorLiveData<Boolean>().apply {  // 合并对外提供的状态变量
        addSource(sessionLiveDataLazy) { isActive ->
            value = isActive || inputEnabled.value == false
        }
        addSource(inputEnabled) { isEnabled ->
            value = sessionLiveDataLazy.value == true || !isEnabled
        }
    }

    // 懒加载的 LiveData
    private val regenerateStateLazy by lazy { MutableLiveData<Boolean>() }

    // 懒加载的 LiveData
    private val pendingStateLazy by lazy { MutableLiveData<Boolean>() }

    /**
     * Loaded from preferences in init (default 0) and changed only by updateTarget, which also
     * persists it.
     */
    private val targetLiveData = MutableLiveData<Int>()
    internal val targetValue: LiveData<Int> = targetLiveData


    /**
     * Starts from the persisted flag, which defaults to true; setDeepThink updates it and the flag
     * together.
     */
    private val deepThinkLiveData = MutableLiveData<Boolean>()
    private val deepThinkValue: LiveData<Boolean> = deepThinkLiveData

    companion object {
        // 记录当前TO 字段
        private var target: Int? = null
        fun getTarget(): Int? {
            return target
        }

        /**
         * Kept in the companion so loaded history outlives a ViewModel. loadLastRecords returns
         * early when this flow is non-empty, so a new instance reuses the history already loaded.
         */
        private val chatRecordsState = MutableStateFlow<List<TalkAIChatItem>>(emptyList())
        fun getChatRecordsState(): MutableStateFlow<List<TalkAIChatItem>> {
            return chatRecordsState
        }

        /**
         * Builds {"lastTimestamp": value}, encodes it as UTF-8 and then as Base64 with NO_WRAP, so
         * the cursor is a single line with no newline characters.
         */
        internal fun encodeLastTimestamp(viewModel: TalkAIViewModel, lastTimestamp: String): String {
            val jsonObject = JSONObject().apply {
                put("lastTimestamp", lastTimestamp)
            }
            val jsonString = jsonObject.toString()
            val utf8Bytes = jsonString.toByteArray(Charsets.UTF_8)
            val base64Bytes = Base64.encode(utf8Bytes, Base64.NO_WRAP)
            return String(base64Bytes, Charsets.UTF_8)
        }

        /**
         * Null and false both hide history in the merged list; true shows history followed by a
         * divider. In loadPresetQuestions, true also selects the short "again" prompt.
         */
        internal val sessionLoadingState = MutableStateFlow<Boolean?>(null)
        fun getSessionLoadingState(): MutableStateFlow<Boolean?> {
            return sessionLoadingState
        }

        fun setTarget(i:Int?){
            target=i
        }

        /**
         * Shows the full set of welcome questions only the first time for the account. After that,
         * or while the session loading flag is true, it shows just the "again" prompt.
         */
        suspend fun loadPresetQuestions(viewModel: TalkAIViewModel) {
            val isLoadComplete = AppInitHelper.accountService.readFlag("TalkNovicePresetQuestion")
            if (isLoadComplete || sessionLoadingState.value == true) {
                viewModel.chatItemsState.value = listOf(
                    TalkAIChatItem(
                        chatID = generateRandomId(),
                        summary = viewModel.getLocalizedString(R.string.talkai_preset_question_again),
                        type = ChatItemType.ANSWER,
                        content = emptyList(),
                    )
                )
                return
            }
            (AppInitHelper.accountService as TalkServiceImpl).setFlag("TalkNovicePresetQuestion", true)

            // Keeps welcome questions meant for users without notes or for either kind of user.
            val welcomeQuestions =
                viewModel.run { repository.getPresetQuestionsWithCache() }
                    .filter { it.isWelcome() && (it.isUsersWithoutNotes() || it.isUsersWithOrWithoutNotes()) }

            // One id is shared by every preset event and by the chat item that holds them, tying
            // the events to that item.
            val SessionId = generateRandomId()
            // At most two filtered questions become events, each tagged with the current session
            // id.
            val events = welcomeQuestions.take(2).map { question ->
                val meta =
                    PresetQuestionMeta(
                        question.questionId
                    )
                val sessionId =
                    viewModel.session.currentSessionId.value
                PresetQuestionEvent(
                    id = SessionId,
                    role = "ASSISTANT",
                    meta = meta,
                    sessionId = sessionId,
                    text = question.text
                )
            }.toMutableList()

            // The first question marked as the welcome question is inserted in front. For example,
            // two filtered questions plus this one give [welcome, q1, q2]. The repository is
            // called a second time here through its cache.
            val QuestionType =
                viewModel.run { repository.getPresetQuestionsWithCache() }
                    .firstOrNull { question ->
                        question.isWelcomQuestion()
                    }
            if (QuestionType != null) {
                val meta =
                    PresetQuestionMeta(
                        QuestionType.questionId
                    )
                val sessionId =
                    viewModel.session.currentSessionId.value
                events.add(
                    0,
                    PresetQuestionEvent(
                        id = SessionId,
                        role = "ASSISTANT",
                        meta = meta,
                        sessionId = sessionId,
                        text = QuestionType.text
                    )
                )
            }

            // 将数据拼接成消息
            viewModel.run {
                // Replaces the local items entirely, so any earlier prompt is dropped.
                chatItemsState.value = listOf(
                    TalkAIChatItem(
                        chatID = SessionId,
                        summary = getLocalizedString(R.string.talkai_welcom_havenotes),
                        type = ChatItemType.ANSWER,
                        content = events,
                    )
                )
            }
        }

    }

    init {
        // 初始化TO 字段状态
        val prefs = AppInitHelper.accountService.let { Evernote.getAppContext() }
        targetLiveData.value = AccountPrefs.getInt(prefs, "sp_key_talk_target", 0)

        val deepThinkStatus = (AppInitHelper.accountService as TalkServiceImpl).readFlag("sp_key_deep_think", true)
        deepThinkLiveData.value = deepThinkStatus

        // 监听对话状态来创建动态列表
        viewModelScope.launch {
            // Emits again whenever any of the five flows changes, so a new session cell, a history
            // page or a local prompt each rebuild the whole list.
            combine(chatItemsState, chatRecordsState, sessionLoadingState, session.eventCells, session.currentSessionId) { items, history, loading, cells, currentSessionId ->

                // 构建聊天记录列表
                val historyItems: List<TalkAIChatItem> = when (loading) {
                    // 如果loading为null，显示空列表
                    null -> emptyList()
                    false -> emptyList()
                    true -> {
                        // 根据 history 是否为空判断显示哪个文案
                        val historyMessage =
                            if (history.isEmpty()) R.string.talkai_history_pull else R.string.talkai_history_above

                        // A divider follows the history. Its text asks the user to pull for more
                        // when history is empty, and points above when history exists.
                        history + TalkAIChatItem(
                            chatID = generateRandomId(),
                            summary = getLocalizedString(historyMessage),
                            type = ChatItemType.DIVIDER,
                            content = emptyList(),
                        )

                    }
                }
                // 构建当前会话列表
                // 判断当前会话是否需要插入“会话新开始”的文案
                val sessionItems = buildChatItems(cells).apply { forEach { it.isShowRegen = false } }.toMutableList()
                    .apply {
                        findLast { it.type == ChatItemType.ANSWER && it.isDone() }?.isShowRegen = true
                        if (isNotEmpty()) {
                            // 只有在会话有内容时，才显示“新开始”提示
                            val newSessionMessage = TalkAIChatItem(
                                chatID = generateRandomId(),
                                summary = getLocalizedString(R.string.talkai_session_new),
                                type = ChatItemType.DIVIDER,
                                content = emptyList(),
                            )

                            // 插入到合适的位置
                            val targetIndex = indexOfFirst { it.getSessionId() == currentSessionId }
                            // Example: [q(s1), a(s1), q(s2), a(s2)] with current session s2 gives
                            // index 2, so the divider lands between the two sessions. Index 0
                            // means everything belongs to the current session. -1, which happens
                            // when no cell carries the current id yet, appends the divider at the
                            // end.
                            when (targetIndex) {
                                0 -> {
                                    // 如果目标索引是第一个元素，则不添加“新开始”提示
                                }

                                -1 -> {
                                    // 如果没有找到目标，默认添加到最后
                                    add(newSessionMessage)
                                }

                                else -> {
                                    // 将“新开始”插入到目标索引之前
                                    add(targetIndex, newSessionMessage)
                                }
                            }
                        } else {
                            // 当前会话为空，不显示任何提示
                            clear()
                        }
                    }

                // Order is fixed: history, then local prompts, then the live session.
                val result = historyItems + items + sessionItems

                result

            }.collect {
                // postValue hands the list to the main thread; when several lists are posted
                // before it runs, observers receive only the latest one.
                chatItemsLiveData().postValue(it)
            }
        }
    }

    /**
     * Each non-empty event list becomes one item. The first event supplies the chat id and role,
     * where "USER" makes it a question and anything else an answer. Summary and reasoning join the
     * texts of TextEvent and ReasoningEvent, with null text counted as "". For example, TextEvent
     * "Hel" and TextEvent "lo" give "Hello". Hidden events are left out of content but still count
     * toward the summary.
     */
    private fun buildChatItems(
        list: List<List<Event>>,
        isHistory: Boolean = false
    ): List<TalkAIChatItem> {
        return list.filter { it.isNotEmpty() }.map { events ->
            val end = events.first()
            events.filterIsInstance<TextEvent>()
                .joinToString(separator = "") { event ->
                    event.text ?: ""
                }.let { summary ->
                    events.filterIsInstance<ReasoningEvent>()
                        .joinToString(separator = "") { event ->
                            event.text ?: ""
                        }.let { reasoning ->
                            TalkAIChatItem(
                                chatID = end.id,
                                summary = summary,
                                reasoning = reasoning,
                                type = if (end.role == "USER") ChatItemType.QUESTION else ChatItemType.ANSWER,
                                content = events.filter { !it.isHide },
                                isHistory = isHistory
                            ).apply {
                                // 检测事件是否包含搜索笔记标记
                                if (this.getPreMarker()?.isSearchNotes == true) {
                                    // 检查回答栏中是否有笔记结果事件
                                    val found = content.filterIsInstance<ObjectEvent>().all { it.text?.isEmpty() == true }

                                    // 如果要插入文案，必须保证对话结束
                                    if (found && isDone()) {
                                        this.summary = "很抱歉，我没有搜索到相关内容"
                                    }
                                }
                            }
                        }
                }
        }
    }

    /**
     * Resolves through the Application, so it does not depend on an Activity.
     */
    fun getLocalizedString(@StringRes id: Int): String {
        return getApplication<Application>().getString(id)
    }

    fun getTargetValue(): LiveData<Int> {
        return targetValue
    }

    fun getInputEnabled(): MutableLiveData<Boolean> {
        return inputEnabled
    }

    fun getCombinedState(): MediatorLiveData<Boolean> {
        return combinedState
    }

    /**
     * Loads the first page only when history is empty and no request is running. The page holds 50
     * records from the repository's start time, and a result replaces the history; a null result
     * leaves it unchanged.
     */
    fun loadLastRecords() {
        if (loadingRecords) {
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "TalkAI A loading operation is currently in progress")
            }
            return
        }
        if (chatRecordsState.value.isNotEmpty()) {
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "TalkAI chatRecords is not empty when loadLastRecords")
            }
            return
        }
        loadingRecords = true
        viewModelScope.launch {
            repository.getApiRecordsWithCache(GetRecordsByUser(
                (AppInitHelper.accountService as TalkServiceImpl).getIntSetting().toString(),
                GetRecordsByPageRequest(
                    50,
                    encodeLastTimestamp(this@TalkAIViewModel, TalkAIRecordRepository.getStartTime().toString())
                )
            )
            )?.let { apiRecords ->
                    chatRecordsState.value = buildChatItems(apiRecords, true)
            }
            loadingRecords = false
        }
    }

    /**
     * Fetches records older than the oldest loaded record and prepends them. It does nothing until
     * loadLastRecords has filled some history.
     */
    fun loadMoreRecords() {
        if (hasNoMoreRecords) {
            return
        }
        if (chatRecordsState.value.isEmpty()) {
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "TalkAI chatRecords is empty when loadMoreRecords")
            }
            return
        }
        viewModelScope.launch {
            // viewModelScope runs on the main thread, so this check and the write below happen
            // before any suspension, and an overlapping call sees true.
            if (loadingLiveData.value == true) {
                return@launch
            }
            loadingLiveData.value = true
            val firstRecord = chatRecordsState.value.firstOrNull()
            if (firstRecord == null) {
                loadingLiveData.value = false
                return@launch
            }
            val apiRecords = repository.getApiRecordsWithCache(GetRecordsByUser(
                (AppInitHelper.accountService as TalkServiceImpl).getIntSetting().toString(),
                GetRecordsByPageRequest(
                    50,
                    encodeLastTimestamp(this@TalkAIViewModel, firstRecord.getCreateTime()!!)
                )
            )
            )
            // Only an empty list ends paging. A null result leaves hasNoMoreRecords false, so a
            // later call tries again.
            if (apiRecords != null && apiRecords.isEmpty()) {
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "loadMoreRecords events is empty")
                }
                hasNoMoreRecords = true
                loadingLiveData.value = false
                return@launch
            }
            if (apiRecords != null) {
                // The older page goes in front, keeping the history ordered oldest first.
                chatRecordsState.value = buildChatItems(apiRecords, true) + chatRecordsState.value
            }
            loadingLiveData.value = false
        }
    }

    /**
     * Creates nothing itself. It logs when the session has a current session; otherwise it passes
     * the failure string to navigationService.x, unless flagEnable is true.
     */
    fun newSession(flagEnable: Boolean = false) {
        if (session.hasCurrentSession()) {
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "TalkAI newSession success")
            }
        } else {
            if (flagEnable.not()) {
                AppInitHelper.navigationService.x(getLocalizedString(R.string.talkai_session_new_failed))
            }
        }
    }

    /**
     * Re-stamps an event from the UI and forwards it to the session. Question clicks are tracked,
     * and a grant-note command calls newSession(true).
     */
    fun sendEvent(event: Event) {
        // 处理不同事件类型的埋点
        if (event is PresetQuestionEvent || event is AIGenerateQuestionEvent) {
            AppInitHelper.trackerService.trackEvent("yx_ai_assistant", "result_panel", "question_click")
            Logger.d { "trackEvent: result_panel, question_click" }
        }

        // 处理特殊事件的会话状态
        if (event is CmdEvent &&
            event.meta is AnswerByGrantNoteMeta) {
            newSession(true)
        }

        // 处理目标内容
        if (event is AIGenerateQuestionEvent) {
            val id = event.id
            // Takes the summary of the shown item whose chatID matches the event id. The result is
            // "" when nothing matches or no list has been posted yet.
            val targetContent = chatItemsLiveData().value?.firstOrNull { it.chatID == id && it.summary.isNotEmpty() }
                ?.summary ?: ""
            event.meta.targetContent = targetContent
        }

        // The caller's id is replaced here, after the lookup above has used it.
        val id = generateRandomId()
        val sessionId = session.currentSessionId.value

        // This when has no else branch, so adding an Event subtype stops compilation until a
        // matching branch is added.
        val newEvent = when (event) {
            is TextEvent  -> event.copy(id = id, role = "USER", sessionId = sessionId)
            is ObjectEvent -> event.copy(id = id, role = "USER", sessionId = sessionId)
            is PresetQuestionEvent -> event.copy(id = id, role = "USER", sessionId = sessionId)
            is AIGenerateQuestionEvent -> event.copy(id = id, role = "USER", sessionId = sessionId)
            is CmdEvent -> event.copy(id = id, role = "USER", sessionId = sessionId)
            is ExceptionEvent -> event.copy(id = id, role = "USER", sessionId = sessionId)
            is LoadingEvent -> event.copy(id = id, role = "USER", sessionId = sessionId)
            is DONEEvent -> event.copy(id = id, role = "USER", sessionId = sessionId)
            is ObjectCreatedEvent -> event.copy(id = id, role = "USER", sessionId = sessionId)
            is GenerateNoteEvent -> event.copy(id = id, role = "USER", sessionId = sessionId)
            is PreEventMarker -> event.copy(id = id, role = "USER", sessionId = sessionId)
            is ReasoningEvent -> event.copy(id = id, role = "USER", sessionId = sessionId)
        }

        session.sendEvent(newEvent)
    }


    /**
     * Drops history, paging state, cache and live session, then shows only the restart prompt.
     */
    fun restartSession() {
        // 清空聊天记录状态
        chatRecordsState.value = emptyList()
        hasNoMoreRecords = false

        repository.clearCache()

        // 清空当前会话状态
        session.clearSession()

        // 重置聊天项状态
        chatItemsState.value = listOf(
            TalkAIChatItem(
                chatID = generateRandomId(),
                summary = getLocalizedString(R.string.talkai_preset_restart),
                type = ChatItemType.ANSWER,
                content = emptyList(),
            )
        )
    }

    /**
     * The same chatID is removed from the history list, from the repository cache (used there as a
     * session id) and from the session's events.
     */
    fun deleteChatItem(chatID: String) {
        val value = chatRecordsState.value
        // 更新聊天记录状态，只保留与传入 chatID 不同的项
        chatRecordsState.value = value.filterNot { it.chatID == chatID }
        repository.removeCachedRecordsBySessionId(chatID)
        // 更新当前会话状态中的事件单元
        session.removeEventById(chatID)
    }

    /**
     * Sends the given items as a single note-generation request tagged with the current session.
     */
    private fun sendGenerateNoteEvent(chatItems: List<TalkAIChatItem>?) {
        // 检查 chatItems 是否为空，若为空则记录日志并返回
        if (chatItems.isNullOrEmpty()) {
            Logger.d { "chatItems is null or empty when sendGenerateNoteEvent" }
            return
        }

        // 创建 GenerateNoteEvent 事件
        val event = GenerateNoteEvent(
            id = generateRandomId(),
            role = "USER",
            text = getLocalizedString(R.string.talkai_generate_note),
            chats = chatItems,
            sessionId = session.currentSessionId.value
        )

        // 发送事件
        session.sendEvent(event)
    }

    /**
     * Returns false only for an empty string, so text made only of spaces is still sent. Newlines
     * are stripped, for example "a\nb" becomes "ab".
     */
    fun sendTextMessage(text: String): Boolean {
        if (text.isEmpty()) {
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "TalkAI msg is null or empty")
            }
            return false
        }

        // After the notes plugin was switched, the question goes to a new session so that the
        // answer uses the new grant.
        if (pluginChanged) {
            // Reset first, so only the first question after a switch starts a new session.
            pluginChanged = false
            session.clearSession()
        }

        // 将文本中的换行符移除
        val formattedText = text.replace("\n", "")

        // 创建 TextEvent 事件
        val textEvent = TextEvent(
            id = generateRandomId(),
            role = "USER",
            text = formattedText,
            sessionId = session.currentSessionId.value
        )

        // 发送事件
        session.sendEvent(textEvent)

        return true
    }

    // 设置DeepThink状态
    fun setDeepThink(enabled: Boolean) {
        // The screen updates at once, and the flag keeps the choice for the next init.
        deepThinkLiveData.value = enabled
        (AppInitHelper.accountService as TalkServiceImpl).setFlag("sp_key_deep_think", enabled)
    }

    // 更新TO 字段状态
    fun updateTarget(newTarget: Int) {
        // 更新内存中的值
        targetLiveData.value = newTarget
        // 持久化保存
        val prefs = AppInitHelper.accountService.let { Evernote.getAppContext() }
        // Uses the same key and context that init reads.
        AccountPrefs.putInt(prefs, "sp_key_talk_target", newTarget)
    }

    fun stopSession() {
        // Delegates the end of the current session to the session service.
        session.finishCurrentSession()
    }


    // 加入素材
    fun sendMaterial(materialInfo: TalkAiMaterialInfo) {
        // Passing true keeps newSession from showing its failure message. The material becomes a
        // MATERIAL object event carrying its mime type, hash, id and size.
        newSession(true)
        // 生成随机id
        val id = generateRandomId()
        // 构造ObjectEvent对象
        val objectEvent =
            ObjectEvent(
                id = id,
                role = "USER",
                text = materialInfo.fullName,
                meta = ObjectMeta(objectType = "MATERIAL",
                    mime = materialInfo.mime,
                    resourceHash = materialInfo.hash,
                    guid = materialInfo.materialId,
                    resourceSize = materialInfo.size),
                sessionId = session.currentSessionId.value
            )
        // 发送事件
        session.sendEvent(objectEvent)
    }

    // 加入笔记
    fun sendNote(noteInfo: TalkAiNoteInfo) {
        // Same as sendMaterial, but the event carries a NOTE object with only guid and size.
        newSession(true)
        // 生成随机id
        val id = generateRandomId()
        // 构造ObjectEvent对象
        val objectEvent =
            ObjectEvent(
                id = id,
                role = "USER",
                text = noteInfo.title,
                meta = ObjectMeta(objectType = "NOTE",
                    resourceSize = noteInfo.size,
                    guid = noteInfo.guid),
                sessionId = session.currentSessionId.value
            )
        // 发送事件
        session.sendEvent(objectEvent)
    }

    // 生成笔记
    fun generateNote() {
        // Uses the whole posted list, including history items and dividers.
        val chatItems = chatItemsLiveData().value
        sendGenerateNoteEvent(chatItems)
    }

    // 生成笔记
    fun generateNoteFromItem(chatItem: TalkAIChatItem) {
        // Sends a single item, for example one answer, as the note source.
        val chatItems = listOf(chatItem)
        sendGenerateNoteEvent(chatItems)
    }

    /**
     * All merged lists from init are posted here, and sendEvent and generateNote read it back.
     */
    fun chatItemsLiveData(): MutableLiveData<List<TalkAIChatItem>> {
        return chatItemsLazy
    }

    /**
     * Mutable and created on first access, so callers can write it directly.
     */
    fun getRegenerateState(): MutableLiveData<Boolean> {
        return regenerateStateLazy
    }

    fun getPendingState(): MutableLiveData<Boolean> {
        return pendingStateLazy
    }

    fun getSessionActive(): LiveData<Boolean> {
        return sessionActiveState
    }

    /**
     * The same LiveData that combinedState observes.
     */
    fun getSessionLiveData(): LiveData<Boolean> {
        return sessionLiveDataLazy
    }

    /**
     * True while a page of records is being loaded.
     */
    fun getLoadingState(): LiveData<Boolean> {
        return loadingLiveData
    }

    /**
     * Before an answer is regenerated, its record is removed on the server as well, so the
     * history holds only the new answer.
     */
    fun prepareRegenerate(chatID: String) {
        // Runs in viewModelScope, and a failure is only logged, so the caller goes on with
        // regeneration either way.
        viewModelScope.launch {
            runCatching { removeServerRecordCoroutine(this@TalkAIViewModel, chatID) }
                .onFailure { Logger.log(6, null, it, "TalkAI removeServerRecord failed") }
        }
    }

    /**
     * Read once by sendTextMessage, which clears it.
     */
    fun setPluginChanged(changed: Boolean) {
        pluginChanged = changed
    }

    fun getDeepThinkValue(): LiveData<Boolean> {
        return deepThinkValue
    }
}

/*
 * Turns the note screen's editing requests into commands for the in-page editor and sends them
 * through the CeJavascriptBridge held in the editor field, which setEditor installs. Plain actions
 * build a CommandBuilder, attach data built with AttributeMap, org.json, Gson or fastjson, and
 * call execCommand. Queries go one of two ways: queryCommandValue with a consumer, or suspend
 * functions that wait for the answer on Dispatchers.IO or through CeBridgeExecutor.exec and turn
 * any throwable into null. When no bridge is set, commands send nothing and suspend queries return
 * null, except getThreadCount, which returns 0. The callback-based queryOnlineVideo and
 * queryResources answer at once with false or an empty list. Besides the bridge, the only shared
 * state is the repeatedActionDenied flag, so setEditor has to run before any command reaches the
 * editor.
 */
package com.obnevio.note.composer.richtext.editor

import android.content.Context
import android.text.TextUtils
import android.util.Log
import androidx.core.util.Consumer as ResultConsumer
import com.alibaba.fastjson.JSON
import com.clj.fastble.utils.EvernoteUtils
import com.evernote.Evernote
import com.evernote.android.ce.event.Font
import com.evernote.help.PromoPreferences
import com.evernote.note.composer.draft.DraftResource
import com.evernote.note.composer.richtext.ce.AttachmentCe
import com.evernote.note.composer.richtext.ce.CeBridgeExecutor
import com.evernote.note.composer.richtext.ce.CeJavascriptBridge
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand.CeCommand
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand.CommandBuilder
import com.evernote.note.composer.richtext.ce.localToHttpUrl
import com.evernote.note.composer.richtext.ce.beans.AddThreadInfo
import com.evernote.note.composer.richtext.ce.beans.AiInsertContent
import com.evernote.note.composer.richtext.ce.beans.AllThreadInfo
import com.evernote.note.composer.richtext.ce.beans.Comment
import com.evernote.note.composer.richtext.ce.beans.CommentQuoteStatus
import com.evernote.note.composer.richtext.ce.beans.CommentThread
import com.evernote.note.composer.richtext.ce.beans.EditCommentInfo
import com.evernote.note.composer.richtext.ce.beans.HeadingState
import com.evernote.note.composer.richtext.ce.beans.MNDialogueContent
import com.evernote.note.composer.richtext.ce.beans.MNMediaData
import com.evernote.note.composer.richtext.ce.beans.MNMediaSetupData
import com.evernote.note.composer.richtext.ce.beans.ReplyThreadInfo
import com.evernote.note.composer.richtext.ce.beans.StatusChangeData
import com.evernote.note.composer.richtext.ce.beans.YSelectionInfo
import com.evernote.util.AccountUtils
import com.evernote.util.AttributeMap
import com.google.gson.Gson
import com.obnevio.cyrilin.note.model.CyriLinAppData
import com.obnevio.cyrilin.note.model.CyriLinExtractData
import com.obnevio.peltelio.latex.LatexCommand
import kotlinx.coroutines.delay
import com.obnevio.utils.GsonUtils
import app.cyrilin.CyriLinRepository
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging3.Timber as AppLogger
import app.lanlevel.MediaHelper
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * mContext is used by collectResources to build each AttachmentCe and by sendCommandWithHint to
 * record promo timestamps.
 */
class CeCommandDispatcher(private val mContext: Context) {
    /**
     * Every command goes through this bridge. It is null until setEditor runs, and setEditor(null)
     * detaches it again, after which calls send nothing.
     */
    private var editor: CeJavascriptBridge? = null
    /**
     * This shared instance serializes the payloads of addThread, editComment and replyThread. The
     * thread queries build a new Gson for each call instead.
     */
    private val gson = Gson()

    private companion object {
        // Parses the editor's answer to the RESOURCES query, a JSON array string, into attachments
        // matching hash and, when given, reference. Example: the array holds two entries with hash
        // "a" and references "r1" and "r2". With hash "a" and reference null, both are kept; with
        // reference "r2", only the second is kept.
        fun collectResources(
            hash: String,
            reference: String?,
            dispatcher: CeCommandDispatcher,
            noteGuid: String,
            callback: (List<AttachmentCe>) -> Unit,
            value: String?,
        ) {
            // When value is null or the text undefined in any letter case, the method returns
            // without invoking callback.
            if (value != null && !"undefined".equals(value, true)) {
                val result = ArrayList<AttachmentCe>()
                try {
                    val array = JSONArray(value)
                    val length = array.length()
                    for (i in 0 until length) {
                        val resource = array.getJSONObject(i)
                        // optString yields an empty string for a missing url, so only entries
                        // whose url is literally "undefined" are skipped here.
                        if (resource.optString("url") != "undefined") {
                            // getString throws when an entry has no hash. The catch below then
                            // stops the loop, but callback still receives the attachments
                            // collected before that entry.
                            val newTag = resource.getString("hash")
                            if (hash == newTag) {
                                val newReference = resource.getString("reference")
                                // A null reference accepts every reference that shares the hash.
                                if (reference == null || reference == newReference) {
                                    var res: AttachmentCe = AttachmentCe.create(
                                        dispatcher.mContext,
                                        noteGuid,
                                        resource,
                                        hash,
                                        null,
                                        true,
                                    )
                                    // Attachments with no uri, or whose uri prints as "null", are
                                    // dropped.
                                    if (res.uri != null && "null" != res.uri.toString()) {
                                        result.add(res)
                                    }
                                }
                            }
                        }
                    }
                } catch (t: Throwable) {
                    AppLogger.log(6, null, t, null)
                }
                callback.invoke(result)
            }
        }
    }

    /**
     * Builds the shared bookmark payload. insertBookmark and updateBookmark differ only in the
     * operation whose value goes under "type".
     */
    private fun sendBookmark(
        operation: ContentOperation,
        url: String,
        icon: String,
        title: String,
        description: String,
        thumbnail: String,
        hash: String,
    ) {
        val data = AttributeMap.create()
        data.put("type", operation.value)
        data.put("url", url)
        data.put("icon", icon)
        data.put("title", title)
        data.put("description", description)
        data.put("thumbnail", thumbnail)
        data.put("hash", hash)
        dispatchCommand(CeJavascriptCommand.CeCommand.BOOKMARK, data)
    }

    /**
     * Sends command with no data attached and no result callback.
     */
    internal fun sendCommand(command: CeJavascriptCommand.CeCommand, text: String) {
        val builder = CeJavascriptCommand.CommandBuilder(command)
        editor?.execCommand(builder, true, null)
    }

    /**
     * Records the promo timestamp before sending, and only when promoId is non-empty.
     * insertHorizontalRule, for example, passes an empty promoId, so it records nothing.
     */
    private fun sendCommandWithHint(
        command: CeJavascriptCommand.CeCommand,
        hint: String,
        promoId: String,
    ) {
        if (!promoId.isEmpty()) {
            PromoPreferences.recordTimestamp(mContext, promoId)
        }
        sendCommand(command, hint)
    }

    /**
     * The JSON string goes in through setRawData as-is, rather than through setData as the other
     * helpers do.
     */
    private fun sendCommandWithJson(ceCommand: CeJavascriptCommand.CeCommand, jsonData: String) {
        val builder = CeJavascriptCommand.CommandBuilder(ceCommand).setRawData(jsonData)
        editor?.execCommand(builder, true, null)
    }

    /**
     * Sends CUT with no data and hands the editor's answer to a ClipboardCopyConsumer tagged
     * "Cut".
     */
    fun cut(html: Boolean = true, resources: Boolean = true, text: Boolean = true, isFullHtml: Boolean = false) {
        val builder = CeJavascriptCommand.CommandBuilder(CeJavascriptCommand.CeCommand.CUT)
        editor?.queryCommandValue(builder, true, ClipboardCopyConsumer("Cut"))
    }

    fun copy(
        html: Boolean = true,
        resources: Boolean = true,
        text: Boolean = true,
        isFullHtml: Boolean = false,
    ) {
        val builder = CeJavascriptCommand.CommandBuilder(CeJavascriptCommand.CeCommand.COPY)
        // Flags are attached only when isFullHtml is true, each as 1 or 0. Example: copy(text =
        // false, isFullHtml = true) sends fullhtml 1, html 1, resources 1, plain 0. Without
        // isFullHtml, the command carries no data and the other arguments have no effect.
        if (isFullHtml) {
            AttributeMap.create().apply {
                put("fullhtml", 1)
                put("html", if (html) 1 else 0)
                put("resources", if (resources) 1 else 0)
                put("plain", if (text) 1 else 0)
                builder.setData(this)
            }
        }
        editor?.queryCommandValue(builder, true, ClipboardCopyConsumer("Copy"))
    }

    /**
     * Central send path for most commands. A null data skips setData entirely, while enabled and
     * callback are passed on to execCommand unchanged.
     */
    private fun dispatchCommand(
        command: CeCommand,
        data: Any? = null,
        enabled: Boolean = true,
        callback: ResultConsumer<Int?>? = null,
    ) {
        if (data == null) {
            val builder = CommandBuilder(command)
            editor?.execCommand(builder, enabled, callback)
        } else {
            val builder = CommandBuilder(command)
            builder.setData(data)
            editor?.execCommand(builder, enabled, callback)
        }
    }

    /**
     * The editor's answer to AI_MENU reaches callback through a ResultForwarder. Without a bridge,
     * callback is never called.
     */
    fun showAiMenu(callback: ((String) -> Unit)?) {
        val builder = CommandBuilder(CeCommand.AI_MENU)
        editor?.queryCommandValue(builder, true, ResultForwarder(callback))
    }

    fun setActive(active: Boolean) {
        // The Boolean itself is the command's data.
        dispatchCommand(CeCommand.ACTIVE, active)
    }

    /**
     * Sends {"scenarioName": ...} as a JSON string and passes the answer to callback through a
     * SwitchingConsumer created with 0.
     */
    fun requestAiParams(scenarioName: String, callback: ((String) -> Unit)?) {
        val dataMap = AttributeMap.create().apply {
            put("scenarioName", scenarioName)
        }
        val builder = CommandBuilder(CeCommand.AI_REQUEST_PARAMS)
        builder.setData(dataMap.build().toString())
        editor?.queryCommandValue(builder, true, SwitchingConsumer(callback, 0))
    }

    /** Set by ActionDeniedHandler when the editor denied the user's action twice within a short time. */
    private var repeatedActionDenied = false

    fun setRepeatedActionDenied(denied: Boolean) {
        repeatedActionDenied = denied
    }

    fun isRepeatedActionDenied(): Boolean = repeatedActionDenied

    /**
     * The editor denied the user's action again: it is made active so that the next action is taken; the flag
     * is cleared once the editor answers.
     */
    fun onRepeatedActionDenied() {
        // Nothing happens unless setRepeatedActionDenied(true) has set the flag.
        if (!repeatedActionDenied) {
            return
        }
        // The flag is cleared only inside the callback, so it stays set if no bridge is attached
        // and the command is never sent.
        setActiveAsync(true, ResultConsumer { repeatedActionDenied = false })
    }

    fun setActiveAsync(active: Boolean, callback: ResultConsumer<Int?>) {
        dispatchCommand(CeCommand.ACTIVE, active, true, callback)
    }

    /**
     * All the suspend queries of this shape share the same steps. A bridge in debugMode first
     * waits one second, then the query runs on Dispatchers.IO. Any throwable, and a missing
     * bridge, gives null.
     */
    suspend fun getHeadingState() = try {
        editor?.let {
            val command = CeCommand.HEADING_STATE
            val builder = CommandBuilder(command)
            val default: HeadingState? = null

            // In debugMode the wait of 1000 ms comes before the query is sent, so every such query
            // takes at least a second there.
            when (it.debugMode) {
                true -> {
                    if (AppLogger.isLoggable(3, null)) {
                        AppLogger.log(3, null, null, "[SCAN_PEN] - queryCommandValue --- WaitingForContentLoaded")
                    }
                    delay(1000L)
                }
                else -> {
                }
            }
            withContext(Dispatchers.IO) { queryHeadingState(it, builder, command) }
        }
    } catch (t: Throwable) {
        null
    }

    /**
     * pos locates the smart table and column the column within it. The same pair is used by every
     * setSmartTableColumn call below.
     */
    fun setSmartTableColumnBackgroundColor(pos: Int, column: Int, color: String) {
        val args = AttributeMap.create().apply {
            put("pos", pos)
            put("column", column)
            put("color", color)
        }
        dispatchCommand(CeCommand.SMART_TABLE_COLUMN_HEADER_BACKGROUND_COLOR, args)
    }

    /**
     * Sends the thread id as JSON through a HashMap. Example: threadId "t1" becomes
     * {"threadId":"t1"}.
     */
    suspend fun getQuoteStatus(threadId: String) = try {
        editor?.let {
            val command = CeCommand.THREADSTATE
            // The lambda fills a fresh map, which Gson then serializes as the raw command data.
            val params: HashMap<String, Any?>.() -> Unit = { put("threadId", threadId) }
            val builder = CommandBuilder(command)
            val map = HashMap<String, Any?>()
            params.invoke(map)
            builder.setRawData(Gson().toJson(map))
            val default: CommentQuoteStatus? = null

            when (it.debugMode) {
                true -> {
                    if (AppLogger.isLoggable(3, null)) {
                        AppLogger.log(3, null, null, "[SCAN_PEN] - queryCommandValue --- WaitingForContentLoaded")
                    }
                    delay(1000L)
                }
                else -> {
                }
            }
            withContext(Dispatchers.IO) { queryQuoteStatus(it, builder, command) }
        }
    } catch (t: Throwable) {
        null
    }

    /**
     * Each Font becomes one JSON object whose fontUrl has first passed through localToHttpUrl. The
     * whole array is added under "fonts" with putRaw. An empty list still sends an empty array.
     */
    fun setCloudFontInfo(cloudFonts: ArrayList<Font>) {
        val dataMap = AttributeMap.create()
        JSONArray().run {
            cloudFonts.forEach { font ->
                put(
                    JSONObject().apply {
                        put("fontGuid", font.fontGuid)
                        put("fontUrl", localToHttpUrl(font.fontUrl))
                        put("fontTitle", font.fontTitle)
                        put("isPurchaseSeparately", font.isPurchaseSeparately)
                        put("disabledState", font.disabledState)
                    }
                )
            }
            dataMap.putRaw("fonts", this)
        }
        dispatchCommand(CeCommand.SET_CLOUD_FONT_INFO, dataMap)
    }

    /**
     * Sends {"threadIds":[...]}; for example, listOf("a", "b") is sent as {"threadIds":["a","b"]}.
     */
    suspend fun getThread(threadIds: List<String>) = try {
        editor?.let {
            val command = CeCommand.GETTHREAD
            val params: HashMap<String, Any?>.() -> Unit = { put("threadIds", threadIds) }
            val builder = CommandBuilder(command)
            val map = HashMap<String, Any?>()
            params.invoke(map)
            builder.setRawData(Gson().toJson(map))
            val default: Array<CommentThread>? = null

            when (it.debugMode) {
                true -> {
                    if (AppLogger.isLoggable(3, null)) {
                        AppLogger.log(3, null, null, "[SCAN_PEN] - queryCommandValue --- WaitingForContentLoaded")
                    }
                    delay(1000L)
                }
                else -> {
                }
            }
            withContext(Dispatchers.IO) {
                // onEach calls findMainComment on every returned thread and yields the same array.
                // A null answer stays null.
                it.queryThreads(builder, command)
            }?.onEach { it.findMainComment() }
        }
    } catch (t: Throwable) {
        null
    }

    /**
     * Fetches the profiles (nickname, avatar) of the people the given comment threads show, each
     * comment's author and the users it mentions, into the profile cache the comment panel reads.
     * Threads the editor does not return add nobody.
     */
    suspend fun fetchProfileInfo(threadIds: List<String>) {
        // A null from getThread, such as no bridge or a failed query, ends the fetch before any
        // user id is collected.
        val threads = getThread(threadIds) ?: return
        // Collects each comment's author and mentioned user ids across all threads, without
        // repeats. Example: u1 writes two comments and one of them mentions u1 and u2, giving [u1,
        // u2].
        val userIds = threads.flatMap { thread ->
            thread.comments.flatMap { comment -> listOf(comment.author) + comment.mentions.map { it.userId } }
        }.distinct()
        if (userIds.isEmpty()) {
            return
        }
        // The repository is built for the account the account manager reports as current at the
        // time of the call.
        com.obnevio.peltelio.comment.data.UserProfileRepositoryImpl(AccountUtils.accountManager().account)
            .fetchUserProfiles(userIds)
    }

    fun insertCode() {
        dispatchCommand(CeCommand.CODE)
    }

    /**
     * Returns a plain Int. The !! turns a missing bridge or a null answer into an exception, which
     * the catch maps to 0 like any other failure.
     */
    suspend fun getThreadCount(): Int = try {
        editor?.let {
            val command = CeCommand.THREADCOUNT
            val builder = CommandBuilder(command)
            val default: Int? = null

            when (it.debugMode) {
                true -> {
                    if (AppLogger.isLoggable(3, null)) {
                        AppLogger.log(3, null, null, "[SCAN_PEN] - queryCommandValue --- WaitingForContentLoaded")
                    }
                    delay(1000L)
                }
                else -> {
                }
            }
            withContext(Dispatchers.IO) {
                it.queryThreadCount(builder, command)
            }
        }!!
    } catch (t: Throwable) {
        0
    }

    fun setSmartTableColumnHeaderName(pos: Int, column: Int, text: String) {
        val dataMap = AttributeMap.create().apply {
            put("pos", pos)
            put("column", column)
            put("name", text)
        }
        dispatchCommand(CeCommand.SMART_TABLE_COLUMN_HEADER_NAME, dataMap)
    }

    /**
     * limit goes into the map as given, including null, before Gson serializes it.
     */
    suspend fun getThreadList(limit: Int?) = try {
        editor?.let {
            val command = CeCommand.GETTHREADLIST
            val params: HashMap<String, Any?>.() -> Unit = { put("limit", limit) }
            val builder = CommandBuilder(command)
            val map = HashMap<String, Any?>()
            params.invoke(map)
            builder.setRawData(Gson().toJson(map))
            val default: AllThreadInfo? = null

            when (it.debugMode) {
                true -> {
                    if (AppLogger.isLoggable(3, null)) {
                        AppLogger.log(3, null, null, "[SCAN_PEN] - queryCommandValue --- WaitingForContentLoaded")
                    }
                    delay(1000L)
                }
                else -> {
                }
            }
            // apply runs findMainComment on every thread from allThreads() and then returns the
            // AllThreadInfo itself.
            withContext(Dispatchers.IO) { queryThreadListValue(it, builder, command) }?.apply { allThreads().onEach { it.findMainComment() } }
        }
    } catch (t: Throwable) {
        null
    }

    fun setFontName(fontName: String) {
        dispatchCommand(CeCommand.FONT_NAME, fontName)
    }

    fun hideNoteDir() {
        // hideNoteDir and showNoteDir send the same SHOW_NOTE_DIR command, with false and true
        // respectively.
        val builder = CommandBuilder(CeCommand.SHOW_NOTE_DIR).setData(false)
        editor?.execCommand(builder, true, null)
    }

    fun setFontSize(fontSize: String) {
        dispatchCommand(CeCommand.FONT_SIZE, fontSize)
    }

    fun hideSmartTableMenu() {
        dispatchCommand(CeCommand.HIDE_SMART_TABLE_MENU)
    }

    fun setSmartTableColumnFontSize(pos: Int, column: Int, size: Int) {
        val dataMap = AttributeMap.create().apply {
            put("pos", pos)
            put("column", column)
            put("fontSize", size)
        }
        dispatchCommand(CeCommand.SMART_TABLE_COLUMN_HEADER_FONT_SIZE, dataMap)
    }

    fun indent() {
        // Shares the promo id "fd_sublists" with outdent.
        sendCommandWithHint(CeCommand.INDENT, "indent_right", "fd_sublists")
    }

    fun setForeColor(color: String) {
        dispatchCommand(CeCommand.FORE_COLOR, color)
    }

    /**
     * The content is serialized to a JSON string first. A failure in serializing or sending is
     * logged, never thrown to the caller.
     */
    fun insertAiContent(aiInsertContent: AiInsertContent) {
        try {
            val builder = CommandBuilder(CeCommand.AI_INSERT_RESULT)
            builder.setData(Gson().toJson(aiInsertContent))
            editor?.execCommand(builder, true, null)
        } catch (e: Throwable) {
            if (AppLogger.isLoggable(6, null)) {
                AppLogger.log(6, null, e, "insert ai content error!")
            }
        }
    }

    fun setSmartTableColumnForeColor(pos: Int, column: Int, foreColor: String) {
        val dataMap = AttributeMap.create().apply {
            put("pos", pos)
            put("column", column)
            put("color", foreColor)
        }
        dispatchCommand(CeCommand.SMART_TABLE_COLUMN_HEADER_FORE_COLOR, dataMap)
    }

    /**
     * insertHorizontalRule, insertBlockQuote and insertCallOut send this immediately before their
     * own command.
     */
    fun placeInsertBlock() {
        dispatchCommand(CeCommand.PLACE_INSERT_BLOCK)
    }

    fun setSmartTableColumnHighlight(pos: Int, column: Int, color: String) {
        val dataMap = AttributeMap.create().apply {
            put("pos", pos)
            put("column", column)
            put("color", color)
        }
        dispatchCommand(CeCommand.SMART_TABLE_COLUMN_HEADER_HIGHLIGHT, dataMap)
    }

    fun insertBookmark(
        url: String,
        icon: String,
        title: String,
        description: String,
        thumbnail: String,
        hash: String,
    ) {
        sendBookmark(ContentOperation.INSERT, url, icon, title, description, thumbnail, hash)
    }

    /** Commands the bridge still holds run now (nothing without a bridge). */
    fun flushPendingCommands() {
        editor?.flushPendingCommands()
    }

    /**
     * Replaces the bridge used by every later call; passing null detaches it.
     */
    fun setEditor(bridge: CeJavascriptBridge?) {
        this.editor = bridge
    }

    fun insertDate() {
        dispatchCommand(CeCommand.DATE)
    }

    /**
     * The data is logged first, then converted with fastjson's JSON.toJSON and sent.
     */
    fun setMediaData(data: MNMediaData) {
        MediaHelper.logInfo("setMediaData: $data")
        dispatchCommand(CeCommand.SET_MEDIA_DATA, JSON.toJSON(data))
    }

    fun insertEmptyBlockToTop() {
        editor?.execCommand(CommandBuilder(CeCommand.INSERT_EMPTY_BLOCK_TO_TOP), true, null)
    }

    fun setOriginalContentData(content: MNDialogueContent) {
        MediaHelper.logInfo("setOriginalContentData with contentLength:${content.content.length}, dialogueDataSize:${content.dialogueData?.size}")
        dispatchCommand(CeCommand.SET_ORIGINAL_CONTENT_DATA, JSON.toJSON(content))
    }

    /**
     * Each call makes a new random guid, so inserting the same extract twice sends two distinct
     * guids. needScroll is always true, and the time is sent as formatted by CyriLinRepository.
     */
    fun insertCyriLin(data: CyriLinExtractData) {
        val dataMap = AttributeMap.create().apply {
            put("guid", Evernote.randomUuid())
            put("pageNum", data.page)
            put("time", CyriLinRepository.formatTimestamp(data.time))
            put("book", data.content)
            put("highlight", data.toHexColor())
            put("needScroll", true)
        }

        // The result of the CYRILIN command is delivered to a MarkerInsertLogger built
        // from the same extract data.
        dispatchCommand(CeCommand.CYRILIN, dataMap, callback = MarkerInsertLogger(data))
    }

    fun setProtectedResources(protectedResources: JSONArray) {
        // The array is sent before it is logged.
        dispatchCommand(CeCommand.SET_PROTECTED_RESOURCES, protectedResources)
        MediaHelper.logInfo("setProtectedResources: $protectedResources")
    }

    fun setHeading(heading: TextBlockType) {
        // Sends the block type's value; clearHeading sends an empty string on the same HEADING
        // command.
        dispatchCommand(CeCommand.HEADING, heading.value)
    }

    fun setDateTaskInfo(guid: String, title: String) {
        val dataMap = AttributeMap.create().apply {
            put("guid", guid)
            put("title", title)
        }
        dispatchCommand(CeCommand.DATE_TASK_INFO, dataMap)
    }

    fun insertHorizontalRule() {
        // The insert-block command goes first, then the rule, which is sent with an empty promo id
        // so no timestamp is recorded.
        placeInsertBlock()
        sendCommandWithHint(CeCommand.INSERT_HORIZONTAL_RULE, "horizontal_rule", "")
    }

    fun setSmartTableColumnTextAlign(pos: Int, column: Int, align: String) {
        val dataMap = AttributeMap.create().apply {
            put("pos", pos)
            put("column", column)
            put("align", align)
        }
        dispatchCommand(CeCommand.SMART_TABLE_COLUMN_HEADER_TEXT_ALIGN, dataMap)
    }

    /**
     * INSERT, EDIT and UPDATE from LatexCommand share the MATH_BLOCK command. Insert passes its
     * JSON through setRawData, while edit and update pass the same kind of string through setData.
     */
    fun insertMathBlock(latex: String) {
        val data = AttributeMap.create().apply {
            put("type", LatexCommand.INSERT.command)
            put("latex", latex)
        }.build().toString()
        sendCommandWithJson(CeCommand.MATH_BLOCK, data)
    }

    fun setupMediaPage(data: MNMediaSetupData) {
        MediaHelper.logInfo("setupMediaPage")
        dispatchCommand(CeCommand.SETUP_MEDIA_PAGE, JSON.toJSON(data))
    }

    /**
     * position is "before" or "after". The payload travels as a JSON string, and callback receives
     * the editor's result.
     */
    fun insertLine(before: Boolean, callback: ResultConsumer<Int?>?) {
        val dataMap = AttributeMap.create().apply {
            put("position", if (before) "before" else "after")
        }
        dispatchCommand(CeCommand.INSERT_LINE, dataMap.build().toString(), true, callback)
    }

    fun showNoteDir() {
        val builder = CommandBuilder(CeCommand.SHOW_NOTE_DIR).setData(true)
        editor?.execCommand(builder, true, null)
    }

    /**
     * source is sent under the "source" key without any check.
     */
    fun insertOnlineVideo(source: String) {
        val dataMap = AttributeMap.create().apply {
            put("source", source)
        }
        dispatchCommand(CeCommand.ONLINE_VIDEO, dataMap)
    }

    fun snapshotFinish() {
        dispatchCommand(CeCommand.SNAPSHOT_FINISH)
    }

    fun insertOrderedList() {
        sendCommandWithHint(CeCommand.INSERT_ORDERED_LIST, "numbered_list", "fd_markup_list")
    }

    fun snapshotStart(title: String) {
        // Pairs with snapshotFinish, which sends SNAPSHOT_FINISH with no data.
        val builder = CommandBuilder(CeCommand.SNAPSHOT_START).setData(AttributeMap.of("title", title))
        editor?.execCommand(builder, true, null)
    }

    /**
     * Same rows and columns payload as insertTable, but sent as INSERT_SMART_TABLE.
     */
    fun insertSmartTable(rows: Int, columns: Int) {
        val dataMap = AttributeMap.create().apply {
            put("rows", rows)
            put("columns", columns)
        }
        dispatchCommand(CeCommand.INSERT_SMART_TABLE, dataMap)
    }

    fun setStatusChange(data: StatusChangeData) {
        // Converted with fastjson before sending, as for the other media data.
        dispatchCommand(CeCommand.STATUS_CHANGE, JSON.toJSON(data))
    }

    fun insertTable(rows: Int, columns: Int) {
        val dataMap = AttributeMap.create().apply {
            put("rows", rows)
            put("columns", columns)
        }
        dispatchCommand(CeCommand.INSERT_TABLE, dataMap)
    }

    fun insertTodoList() {
        dispatchCommand(CeCommand.INSERT_TODOLIST)
    }

    fun insertTodo() {
        sendCommandWithHint(CeCommand.INSERT_TODO, "checkbox", "fd_markup_list")
    }

    fun bold() {
        sendCommand(CeCommand.BOLD, "bold")
    }

    fun insertUnorderedList() {
        sendCommandWithHint(CeCommand.INSERT_UNORDERED_LIST, "bulleted_list", "fd_markup_list")
    }

    fun setSmartTableColumnHeaderBold(pos: Int, column: Int) {
        val dataMap = AttributeMap.create().apply {
            put("pos", pos)
            put("column", column)
        }
        dispatchCommand(CeCommand.SMART_TABLE_COLUMN_HEADER_BOLD, dataMap)
    }

    fun justifyCenter() {
        dispatchCommand(CeCommand.JUSTIFY_CENTER)
    }

    fun insertCodeBlock() {
        dispatchCommand(CeCommand.CODE_BLOCK)
    }

    fun activateApp(data: String) {
        // The caller's JSON string is passed through without being parsed.
        sendCommandWithJson(CeCommand.ACTIVATE_APP, data)
    }

    fun justifyLeft() {
        dispatchCommand(CeCommand.JUSTIFY_LEFT)
    }

    fun highlight(color: String) {
        // An empty color is sent as "transparent"; any other string goes through unchanged.
        val builder = CommandBuilder(CeCommand.HIGHLIGHT).setData(color.ifEmpty { "transparent" })
        editor?.execCommand(builder, true, null)
    }

    /**
     * Sends the thread info as Gson JSON and returns the Int the editor answers with. A missing
     * bridge or any failure gives null.
     */
    suspend fun addThread(addThreadInfo: AddThreadInfo?) = try {
        editor?.let {
            CeBridgeExecutor.exec<Int>(it, CeCommand.ADDTHREAD, json = gson.toJson(addThreadInfo))
        }
    } catch (t: Throwable) {
        null
    }

    fun justifyRight() {
        dispatchCommand(CeCommand.JUSTIFY_RIGHT)
    }

    fun italic() {
        sendCommand(CeCommand.ITALIC, "italic")
    }

    fun insertBlockQuote() {
        // The insert-block command is sent first, then the block quote.
        placeInsertBlock()
        dispatchCommand(CeCommand.BLOCK_QUOTE)
    }

    fun setSelectionAtEnd() {
        dispatchCommand(CeCommand.SET_SELECTIONAT_END)
    }

    fun setSmartTableColumnItalics(pos: Int, column: Int) {
        val dataMap = AttributeMap.create().apply {
            put("pos", pos)
            put("column", column)
        }
        dispatchCommand(CeCommand.SMART_TABLE_COLUMN_HEADER_ITALICS, dataMap)
    }

    fun insertCallOut() {
        // Same order as insertBlockQuote: the insert-block command goes first.
        placeInsertBlock()
        dispatchCommand(CeCommand.CALL_OUT)
    }

    fun setTitle(title: String) {
        // The title string is the command's whole data.
        val builder = CommandBuilder(CeCommand.TITLE).setData(title)
        editor?.execCommand(builder, true, null)
    }

    fun toggleSmartTableStatistics(pos: Int) {
        val dataMap = AttributeMap.create().apply {
            put("pos", pos)
        }
        dispatchCommand(CeCommand.SMART_TABLE_TOGGLE_STATISTICS, dataMap)
    }

    fun clearHeading() {
        dispatchCommand(CeCommand.HEADING, "")
    }

    fun blur() {
        // Sends BLUR_PESO with no data.
        val builder = CommandBuilder(CeCommand.BLUR_PESO)
        editor?.execCommand(builder, true, null)
    }

    fun setSmartTableColumnStrikeThrough(pos: Int, column: Int) {
        val dataMap = AttributeMap.create().apply {
            put("pos", pos)
            put("column", column)
        }
        dispatchCommand(CeCommand.SMART_TABLE_COLUMN_HEADER_STRIKE_THROUGH, dataMap)
    }

    fun confirmAudioMark() {
        dispatchCommand(CeCommand.CONFIRM_AUDIO_MARK)
    }

    fun smartTableMoreAction(pos: Int) {
        val dataMap = AttributeMap.create().apply {
            put("pos", pos)
        }
        dispatchCommand(CeCommand.SMART_TABLE_MORE_ACTION, dataMap)
    }

    fun strikethrough() {
        sendCommand(CeCommand.STRIKETHROUGH, "strikethrough")
    }

    /**
     * Sends {pos, blockType} as raw JSON. Example: convertBlock(3, "code") sends
     * {"pos":3,"blockType":"code"}.
     */
    fun convertBlock(pos: Int, blockType: String) {
        val dataMap = AttributeMap.create().apply {
            put("pos", pos)
            put("blockType", blockType)
        }.build().toString()
        sendCommandWithJson(CeCommand.CONVERT_BLOCK, dataMap)
    }

    fun underline() {
        sendCommand(CeCommand.UNDERLINE, "underline")
    }

    fun createLink(url: String, noteTitle: String, isNote: Boolean) {
        val dataMap = AttributeMap.create().apply {
            put("url", url)
            put("title", noteTitle)
            // The "type" key is present only for note links. For other links the payload holds
            // just url and title.
            if (isNote) {
                put("type", "note")
            }
        }.build().toString()
        sendCommandWithJson(CeCommand.CREATE_LINK, dataMap)
    }

    fun outdent() {
        sendCommandWithHint(CeCommand.OUTDENT, "indent_left", "fd_sublists")
    }

    fun setSmartTableColumnUnderline(pos: Int, column: Int) {
        val dataMap = AttributeMap.create().apply {
            put("pos", pos)
            put("column", column)
        }
        dispatchCommand(CeCommand.SMART_TABLE_COLUMN_HEADER_UNDERLINE, dataMap)
    }

    /**
     * Sends the same CREATE_LINK command as createLink, with scrolldown true and never a "type"
     * key.
     */
    fun createLinkScrollDown(url: String, noteTitle: String) {
        val dataMap = AttributeMap.create().apply {
            put("url", url)
            put("title", noteTitle)
            put("scrolldown", true)
        }.build().toString()
        sendCommandWithJson(CeCommand.CREATE_LINK, dataMap)
    }

    fun pastePlain(content: String) {
        // Unlike paste, which sends the text alone, this sends an object whose type is "plain",
        // added with putRaw.
        val selection = AttributeMap.create().apply {
            put("value", content)
            putRaw("type", "plain")
        }
        val builder = CommandBuilder(CeCommand.PASTE).setData(selection.build())
        editor?.execCommand(builder, true, null)
    }

    fun setDarkMode(isDark: Boolean) {
        dispatchCommand(CeCommand.DARK_MODE, isDark)
    }

    fun paste(text: String) {
        val builder = CommandBuilder(CeCommand.PASTE).setData(text)
        editor?.execCommand(builder, true, null)
    }

    fun deactivateSmartTable(pos: Int) {
        val dataMap = AttributeMap.create().apply {
            put("pos", pos)
        }
        dispatchCommand(CeCommand.SMART_TABLE_DEACTIVE, dataMap)
    }

    fun unLink() {
        dispatchCommand(CeCommand.UN_LINK)
    }

    /**
     * The lambda adds the whole thread and comment objects to the payload handed to
     * CeBridgeExecutor.exec.
     */
    suspend fun deleteComment(comment: Comment, commentThread: CommentThread) = try {
        editor?.let {
            val command = CeCommand.DELETECOMMENT
            CeBridgeExecutor.exec<Int>(
                it,
                command,
                {
                    put("thread", commentThread)
                    put("comment", comment)
                }
            )
        }
    } catch (t: Throwable) {
        null
    }

    fun setAiClientEnabled(enable: Boolean) {
        val dataMap = AttributeMap.create().apply {
            put("clientEnabled", enable)
        }.build().toString()
        // The flag travels inside a JSON string, not as a bare Boolean.
        dispatchCommand(CeCommand.AI_CLIENT_ENABLE, dataMap)
    }

    fun deletePelteLioBlock(pos: Int) {
        val dataMap = AttributeMap.create().apply {
            put("pos", pos)
        }
        // Asks the editor to delete the block at pos.
        dispatchCommand(CeCommand.SUPER_NOTE_BlOCK_DELETE, dataMap)
    }

    fun updateBookmark(
        url: String,
        icon: String,
        title: String,
        description: String,
        thumbnail: String,
        hash: String,
    ) {
        sendBookmark(ContentOperation.UPDATE, url, icon, title, description, thumbnail, hash)
    }

    suspend fun deleteThread(threadId: String?) = try {
        // A null threadId is still put into the payload and sent.
        editor?.let { CeBridgeExecutor.exec<Int>(it, CeCommand.DELETETHERAD, { put("threadId", threadId) }) }
    } catch (t: Throwable) {
        null
    }

    suspend fun queryMindMapMode() = try {
        editor?.let {
            val command = CeCommand.MIND_MAP_MODE
            val builder = CommandBuilder(command)
            val default: String? = null

            when (it.debugMode) {
                true -> {
                    if (AppLogger.isLoggable(3, null)) {
                        AppLogger.log(3, null, null, "[SCAN_PEN] - queryCommandValue --- WaitingForContentLoaded")
                    }
                    delay(1000L)
                }
                else -> {
                }
            }
            // Same debug wait and IO dispatch as the other value queries. A missing bridge or any
            // failure gives null.
            withContext(Dispatchers.IO) { queryMindMapModeValue(it, builder, command) }
        }
    } catch (t: Throwable) {
        null
    }

    fun updateBookInfo(data: CyriLinAppData) {
        // The app data is first turned into its setup form by toSetUpData, then serialized with
        // GsonUtils.
        dispatchCommand(
            CeCommand.UPDATE_BOOKINFO,
            GsonUtils.toJson(data.toSetUpData())
        )
    }

    fun disableDarkMode() {
        dispatchCommand(CeCommand.DARK_MODE_DISABLED)
    }

    fun queryOnlineVideo(text: String?, callback: ResultConsumer<Boolean>) {
        // Without a bridge, or for null or empty text, callback gets false at once without asking
        // the editor.
        if (editor == null || TextUtils.isEmpty(text)) {
            callback.accept(false)
        } else {
            val builder = CommandBuilder(CeCommand.ONLINE_VIDEO).setData(text)
            // Otherwise the editor decides whether ONLINE_VIDEO is enabled for this text and
            // answers through callback.
            editor?.queryCommandEnabled(builder, true, callback)
        }
    }

    fun updatePageNum(guid: String, pageNum: Int?) {
        val dataMap = AttributeMap.create().apply {
            // A null page number is sent as an empty string. For example, 12 is sent as "12".
            put("pageNum", pageNum?.toString() ?: "")
            put("guid", guid)
        }
        dispatchCommand(CeCommand.UPDATE_PAGENUM, dataMap.build().toString())
    }

    fun disablePrintMode() {
        // The mode is sent as the string "false", and enablePrintMode sends "true".
        val builder = CommandBuilder(CeCommand.PRINT_MODE).setData("false")
        editor?.execCommand(builder, true, null)
    }

    fun queryResources(
        noteGuid: String,
        hash: String,
        reference: String?,
        enabled: Boolean,
        callback: (List<AttachmentCe>) -> Unit,
    ) {
        // Reads the bridge once, so the null check and the query use the same instance.
        val bridge = editor
        if (bridge == null) {
            // Without a bridge, callback receives an empty list immediately.
            callback.invoke(ArrayList<AttachmentCe>())
            return
        }
        val builder = CommandBuilder(CeCommand.RESOURCES)
        // The value is handed to collectResources with this dispatcher, whose context builds the
        // attachments.
        bridge.queryCommandValue(builder, enabled) { value ->
            collectResources(hash, reference, this, noteGuid, callback, value as String?)
        }
    }

    /**
     * Serializes each attachment with its hash in hex and marks it as an update. The whole array
     * is sent as a single RESOURCES command.
     */
    fun sendResources(
        attachments: List<AttachmentCe>,
        enedit: Boolean,
        elog: Boolean,
        showhint: Boolean,
        displayName: String? = null,
        isMine: Boolean,
    ) {
        val resources = JSONArray()
        attachments.forEach { resource ->
            val data =
                JSONObject(resource.toJson(EvernoteUtils.bytesToHex(resource.mResourceHash), enedit, elog, showhint, isMine).toString()).apply {
                    put("action", "update")
                    // With showhint set, each entry also says its metadata exists and its upload
                    // state is "uploaded".
                    if (showhint) {
                        put("metaexist", true)
                        put("uploadstate", "uploaded")
                    }
                    // A null displayName leaves the key out, which is the case whenever
                    // updateResources calls this.
                    if (displayName != null) {
                        put("displayname", displayName)
                    }
                    Log.d("==========, ", this.toString())
                }
            resources.put(data)
        }
        // Unlike most commands, this one is sent with enabled set to false.
        dispatchCommand(CeCommand.RESOURCES, resources, false)
    }

    fun setDisplayCounter(show: Boolean) {
        val builder = CommandBuilder(CeCommand.DISPLAY_COUNTER).setData(show)
        editor?.execCommand(builder, true, null)
    }

    suspend fun queryYSelection() = try {
        editor?.let {
            val command = CeCommand.YSELECTION
            val builder = CommandBuilder(command)
            val default: YSelectionInfo? = null

            when (it.debugMode) {
                true -> {
                    if (AppLogger.isLoggable(3, null)) {
                        AppLogger.log(3, null, null, "[SCAN_PEN] - queryCommandValue --- WaitingForContentLoaded")
                    }
                    delay(1000L)
                }
                else -> {
                }
            }
            // Sent through queryYSelectionWithTimeout, after the same debug wait as the other
            // queries.
            withContext(Dispatchers.IO) { it.queryYSelectionWithTimeout(builder, command) }
        }
    } catch (t: Throwable) {
        null
    }

    suspend fun editComment(info: EditCommentInfo) = try {
        editor?.let {
            val command = CeCommand.EDITCOMMENT
            // Sends the edit info as Gson JSON and returns the editor's Int, or null on failure or
            // with no bridge.
            CeBridgeExecutor.exec<Int>(it, command, json = gson.toJson(info))
        }
    } catch (t: Throwable) {
        null
    }

    suspend fun reOpenThread(threadId: String): Int? = try {
        // The thread id is sent alone in the payload; a failure or a missing bridge gives null.
        editor?.let { CeBridgeExecutor.exec<Int>(it, CeCommand.REOPENTHREAD, { put("threadId", threadId) }) }
    } catch (t: Throwable) {
        null
    }

    fun editMathBlock(pos: Int) {
        // Asks the editor to edit the math block at pos. No LaTeX is sent.
        val dataMap = AttributeMap.create().apply {
            put("type", LatexCommand.EDIT.command)
            put("pos", pos)
        }
        dispatchCommand(CeCommand.MATH_BLOCK, dataMap.build().toString())
    }

    fun removeFormat() {
        dispatchCommand(CeCommand.REMOVE_FORMAT)
    }

    fun updateMathBlock(latex: String, pos: Int) {
        // Replaces the LaTeX of the math block at pos.
        val dataMap = AttributeMap.create().apply {
            put("type", LatexCommand.UPDATE.command)
            put("latex", latex)
            put("pos", pos)
        }.build().toString()
        dispatchCommand(CeCommand.MATH_BLOCK, dataMap)
    }

    fun enableDarkMode() {
        dispatchCommand(CeCommand.DARK_MODE_ENABLED)
    }

    suspend fun replyThread(info: ReplyThreadInfo) = try {
        editor?.let {
            CeBridgeExecutor.exec<Int>(
                it,
                CeCommand.REPLYTHREAD,
                json = gson.toJson(info)
            )
        }
    } catch (t: Throwable) {
        null
    }

    fun updateUserServiceLevel(serviceLevel: Int) {
        // The service level is sent inside a JSON string under MN_UPDATE_USER_INFO.
        val dataMap = AttributeMap.create().apply {
            put("serviceLevel", serviceLevel)
        }.build().toString()
        dispatchCommand(CeCommand.MN_UPDATE_USER_INFO, dataMap)
    }

    fun enablePrintMode() {
        val builder = CommandBuilder(CeCommand.PRINT_MODE).setData("true")
        editor?.execCommand(builder, true, null)
    }

    fun resolveFormDialog(json: String) {
        sendCommandWithJson(CeCommand.RESOLVE_FORM_DIALOG, json)
    }

    /**
     * JSONException from building the entry reaches the caller, since nothing here catches it.
     */
    @Throws(JSONException::class)
    fun updateResource(tag: String) {
        val resources = JSONArray()
        val map = AttributeMap.create()
        // The entry carries only the hash, action "update" and metaexist false, and is sent with
        // enabled false like sendResources.
        map.put("hash", tag)
        val json = map.build()
        json.put("action", "update")
        json.put("metaexist", false)
        resources.put(json)
        dispatchCommand(CeCommand.RESOURCES, resources, false)
    }

    suspend fun resolveThread(threadId: String) = try {
        editor?.let {
            // Same pattern as the other thread commands: the thread id goes in the payload, and
            // any failure gives null.
            CeBridgeExecutor.exec<Int>(
                it,
                CeCommand.RESOLVETHREAD,
                { put("threadId", threadId) }
            )
        }
    } catch (t: Throwable) {
        null
    }

    fun updateUserInfo(isMaterialMember: Boolean) {
        val dataMap = AttributeMap.create()
        // The account type is the enum name, lowercased independently of the device's locale.
        val accountType = AccountUtils.accountManager().account.accountType.name.lowercase(Locale.ROOT)
        dataMap.put("accountType", accountType)
        dataMap.put("isMaterialMember", isMaterialMember)
        dispatchCommand(CeCommand.UPDATE_USER_INFO, dataMap)
    }

    fun scrollToBottom() {
        dispatchCommand(CeCommand.SCROLL_TO_BOTTOM)
    }

    fun focus() {
        // Sends the fixed string "focus". focusWithParams sends the caller's JSON on the same
        // FOCUS command instead.
        dispatchCommand(CeCommand.FOCUS, "focus")
    }

    /**
     * The thread's quote status; when scrollToQuote is set and the quote is still in the note, the
     * editor also scrolls to the thread's block.
     */
    suspend fun focusThreadQuote(threadId: String, scrollToQuote: Boolean): CommentQuoteStatus? {
        // A null status skips the scroll and is returned as null.
        val quoteStatus = getQuoteStatus(threadId)
        // The scroll is requested only when the status reports quoteInNote as true; a false or
        // missing value leaves the view where it is.
        if (scrollToQuote && quoteStatus?.quoteInNote == true) {
            scrollToThreadBlock(threadId)
        }
        return quoteStatus
    }

    suspend fun scrollToThreadBlock(threadId: String?) = try {
        // threadId may be null and is still sent; the result is the editor's Int, or null on
        // failure.
        editor?.let { CeBridgeExecutor.exec<Int>(it, CeCommand.SCROLLTOTHREADBLOCK, { put("threadId", threadId) }) }
    } catch (t: Throwable) {
        null
    }

    fun focusWithParams(jsonParams: String) {
        dispatchCommand(CeCommand.FOCUS, jsonParams)
    }

    fun setCodeBlockLanguage(pos: Int, language: String) {
        // Sets the language of the code block at pos.
        val dataMap = AttributeMap.create().apply {
            put("pos", pos)
            put("language", language)
        }
        dispatchCommand(CeCommand.CODE_BLOCK_LANGUAGE_SELECT, dataMap)
    }

    fun updateResources(res: List<AttachmentCe>, enedit: Boolean, elog: Boolean, showhint: Boolean, isMine: Boolean) {
        // Same as sendResources, with no display name.
        sendResources(res, enedit, elog, showhint, null, isMine)
    }
}

/*
 * Builds an ENML note from a list of AI chat items and saves it through NoteCreator into a
 * notebook chosen from the chat's context. The one shared instance runs saves one after another:
 * each call waits on saveMutex, cancels and awaits the previous save job, then launches a new job
 * on the IO dispatcher and returns without waiting for it. That job picks the target notebook and
 * assembles the body: an optional link to the source note, a summary taken from the first item,
 * then question and answer rows. It hands the note to NoteCreator and reports the outcome through
 * the caller's boolean callback.
 */
package com.obnevio.ai.chat

import android.text.TextUtils
import android.util.Log
import com.evernote.Evernote
import com.evernote.note.composer.draft.NoteCreator
import com.evernote.publicinterface.EvernoteLinks
import com.evernote.util.AccountUtils
import com.obnevio.R
import com.obnevio.ai.chat.bean.AiChatItem
import com.obnevio.utils.QuickNoteHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import logging3.Timber as AppLogger
import notebook.FallbackNotebook
import org.jsoup.Jsoup
import app.publicnote.PublicNoteExporter
import app.status2.QaStage

class AIChatNoteSaveManager {

    /**
     * One context, created on first use, that is passed to the creation callback of every save
     * this instance makes.
     */
    private val chatState by lazy {
        AiNoteContext()
    }
    companion object {
        /**
         * SYNCHRONIZED mode means concurrent first accesses still construct exactly one manager.
         */
        val singletonHolder = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            AIChatNoteSaveManager()
        }

        /** The one save manager, so that saves queue on its mutexes. */
        val INSTANCE: AIChatNoteSaveManager by singletonHolder
    }
    /**
     * Written inside the mutexes but also read from inside the launched job, hence volatile.
     */
    @Volatile
    private var saveJob: Job? = null

    /**
     * Taken only while saveMutex is already held, around launching the job and storing it in
     * saveJob.
     */
    private val jobMutex = Mutex()

    /**
     * 用于判断当前的保存是否有前面积压的计算正在排队
     */
    private val saveMutex = Mutex()

    /**
     * Replaces the five XML-special characters with entities and copies everything else unchanged,
     * e.g. a<b & 'c' becomes a&lt;b &amp; &#39;c&#39;.
     */
    private fun escapeXmlText(text: String): String = buildString {
        for (c in text) {
            when (c) {
                '&' -> append("&amp;")
                '<' -> append("&lt;")
                '>' -> append("&gt;")
                '"' -> append("&quot;")
                '\'' -> append("&#39;")
                else -> append(c)
            }
        }
    }

    /**
     * Returns as soon as the save job is launched. The caller's callback gets false on the early
     * exits below, while noteBookCallback, which maps a non-empty note guid to true, is passed on
     * to AiNoteCreateCallback.
     */
    suspend fun saveAIChatNote(
            chatData: List<AiChatItem>,
            resName: String,
            sourceNoteGuid: String?,
            sourceNoteName: String?,
            velviTraId:String?,
            callback: ((Boolean) -> Unit)?) {
        if (AppLogger.isLoggable(Log.DEBUG, null)) {
            AppLogger.log(Log.DEBUG, null, null, "\$EVER_AI:AIChatNoteSaveManager saveAIChatNote: resName=$resName, sourceNoteName=$sourceNoteName, sourceNoteGuid=$sourceNoteGuid, velviTraId=$velviTraId")
        }
        saveMutex.withLock {
            // Waits for the previous job to end before starting a new one. The job body has no
            // suspension point before suspendCancellableCoroutine, so a build already in progress
            // runs to that point before the cancellation takes effect.
            saveJob?.cancelAndJoin()
            jobMutex.withLock {
                saveJob = GlobalScope.launch(Dispatchers.IO) {
                    // Reads the shared field rather than this coroutine's own Job, and stops when
                    // the job stored there is not active.
                    if (this@AIChatNoteSaveManager.saveJob?.isActive == false) {
                        return@launch
                    }
                    var noteBookGuid: String? = null
                    var isABusinessNotebook = false
                    //如果是保存在共享空间中
                    if (!TextUtils.isEmpty(velviTraId)) {
                        // A non-empty velviTraId always sends the note to the account's default
                        // notebook, whatever sourceNoteGuid is.
                        noteBookGuid = AccountUtils.accountManager().account.info().defaultNotebookGuid()
                    } else {
                        //否则的话，如果是关联到指定笔记
                        if (sourceNoteGuid != null) {
                            //如果关联到的笔记是共享空间中的笔记，则保存到当前笔记所在的笔记本中
                            val isInVelviTra = QuickNoteHelper.isNoteInVelviTra(sourceNoteGuid)
                            if (isInVelviTra) {
                                val client = AccountUtils.accountManager().account
                                noteBookGuid = client.uiHelper.getNotebookGuidForNote(sourceNoteGuid)
                                //检查下是否是有编辑权限的共享笔记本
                                val permEdit = runCatching { AccountUtils.accountManager().account.notebooks().isNotebookWritable(noteBookGuid) }.getOrDefault(false)
                                if (!permEdit) {
                                    noteBookGuid = AccountUtils.accountManager().account.info().defaultNotebookGuid()
                                } else {
                                    // Only a writable notebook that holds a VelviTra source note
                                    // sets this flag, which NoteCreator receives below.
                                    isABusinessNotebook = true
                                }
                            } else {
                                val account = AccountUtils.accountManager().account
                                noteBookGuid = account.uiHelper.getNotebookGuidForNote(sourceNoteGuid, false)
                            }
                        }
                    }
                    // Two fallbacks in order: the default notebook, then FallbackNotebook. Only
                    // when both are empty does the save fail.
                    if (TextUtils.isEmpty(noteBookGuid)) {
                        noteBookGuid = AccountUtils.accountManager().account.info().defaultNotebookGuid()

                    }
                    if (TextUtils.isEmpty(noteBookGuid)) {
                        noteBookGuid = FallbackNotebook.getGuid()
                    }
                    val nbGuid = noteBookGuid
                    if (nbGuid.isNullOrEmpty()) {
                        if (AppLogger.isLoggable(Log.ERROR, null)) {
                            AppLogger.log(Log.ERROR, null, null, "EVER_AI:AIChatNoteSaveManager  saveAIChatNote: get target notebook failed")
                        }
                        // This early exit reports to the caller directly, on the IO dispatcher.
                        callback?.invoke(false)
                        return@launch
                    }
                    // With resName Report, the title is the yx_ai string followed by a full-width
                    // colon and Report.
                    val noteTitle = Evernote.getAppContext().resources.getString(R.string.yx_ai) + "：" + resName
                    val noteBookCallback: (String?) -> Unit = { noteGuid: String? ->
                        if (!TextUtils.isEmpty(noteGuid)) {
                            if (AppLogger.isLoggable(Log.DEBUG, null)) {
                                AppLogger.log(Log.DEBUG, null, null, "\$EVER_AI:AIChatNoteSaveManager  saveAIChatNote: note($noteGuid, $noteTitle) created successfully in notebook($noteBookGuid)")
                            }
                            callback?.invoke(true)
                        } else {
                            callback?.invoke(false)
                        }
                    }
                    if (AppLogger.isLoggable(Log.DEBUG, null)) {
                        AppLogger.log(Log.DEBUG, null, null, "EVER_AI:AINoteHandler createNoteByAIChat notebookGuid=$nbGuid, noteName=$noteTitle, sourceNoteGuid=$sourceNoteGuid, sourceNoteName=$sourceNoteName")
                    }
                    // check input data
                    if (chatData.isEmpty()) {
                        // Empty input reports false through the same path as a failed creation,
                        // and no note is made.
                        noteBookCallback.invoke(null)
                        if (AppLogger.isLoggable(Log.DEBUG, null)) {
                            AppLogger.log(Log.DEBUG, null, null, "EVER_AI:AINoteHandler no data to save, abort")
                        }
                        return@launch
                    }
                    if (AppLogger.isLoggable(Log.DEBUG, null)) {
                        AppLogger.log(Log.DEBUG, null, null, "EVER_AI:AINoteHandler generateNewClipBoardEnml sourceNoteGuid=$sourceNoteGuid, sourceNoteName=$sourceNoteName")
                    }
                    val clipboardEnml = StringBuilder()
                    clipboardEnml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">")
                    clipboardEnml.append("<en-note>")
                    // The link block needs both the guid and the name. The name is escaped, but
                    // the link URI is appended as it is.
                    if (sourceNoteGuid != null && sourceNoteName != null) {
                        if (AppLogger.isLoggable(Log.DEBUG, null)) {
                            AppLogger.log(Log.DEBUG, null, null, "EVER_AI:AINoteHandler generateNoteLinkInfo sourceNoteGuid=$sourceNoteGuid, sourceNoteName=$sourceNoteName")
                        }
                        val shareKey = AccountUtils.accountManager().account
                        val linkUri = EvernoteLinks.buildNoteViewUriForAccount(
                                shareKey,
                                sourceNoteGuid,
                                "")
                        clipboardEnml.append(buildString {
                            this.append("<div>")
                                    .append(Evernote.getInstance().resources.getString(R.string.txt_associate_note))
                                    .append("<a href=\"")
                                    .append(linkUri.toString())
                                    .append("\"")
                                    .append(">")
                                    .append(escapeXmlText(sourceNoteName))
                                    .append("</a>")
                                    .append("</div>")
                        })
                    }
                    val summaryItem = chatData[0]
                    if (AppLogger.isLoggable(Log.DEBUG, null)) {
                        AppLogger.log(Log.DEBUG, null, null, "EVER_AI:AINoteHandler generateNoteSummaryInfo summaryItem=$summaryItem")
                    }
                    val summaryInfoBuilder = StringBuilder()
                    // The first item's summary holds the text before the first <a> and the link
                    // list. It never goes into the question and answer section.
                    val index = summaryItem.summary.indexOf("<a>")
                    if (index != -1) {
                        summaryInfoBuilder.append("<div>")
                        // Ends one character before <a>. For Intro <a>x</a>, index is 6 and the
                        // header is Intro, without the trailing space.
                        val headerSummary = summaryItem.summary.substring(0, index - 1)
                        summaryInfoBuilder.append(headerSummary)
                        summaryInfoBuilder.append("</div>")
                    }
                    val linkElements = runCatching {
                        val document = Jsoup.parseBodyFragment(summaryItem.summary)
                        document?.getElementsByTag("a")
                    }.getOrNull()
                    // A parsed fragment with no links still yields an empty <ol></ol>. Only a
                    // parse failure skips the list.
                    if (linkElements != null) {
                        summaryInfoBuilder.append("<ol>")
                        linkElements.forEach { link ->
                            summaryInfoBuilder.append("<li>")
                            summaryInfoBuilder.append("<div>")
                            // Drops the first two characters of each link text, e.g. 1 Foo becomes
                            // Foo.
                            summaryInfoBuilder.append(escapeXmlText(link.text().substring(2)))
                            summaryInfoBuilder.append("</div>")
                            summaryInfoBuilder.append("</li>")
                        }
                        summaryInfoBuilder.append("</ol>")
                    }
                    clipboardEnml.append(summaryInfoBuilder.toString())

                    // Index 0 is the summary item, so the conversation rows start at 1.
                    val firstSummaryIndex = 1
                    if (chatData.size > firstSummaryIndex) {
                        if (AppLogger.isLoggable(Log.DEBUG, null)) {
                            AppLogger.log(Log.DEBUG, null, null, "EVER_AI:AINoteHandler generateAINoteContent startIndex=$firstSummaryIndex")
                        }
                        val aiContentBuilder = StringBuilder("<div><br /></div>")
                        var prevType: QaStage = QaStage.QUESTION
                        var compositeNeedSplitter = false
                        for (i in firstSummaryIndex until chatData.size) {
                            val dataRow = chatData[i]
                            // prevType starts as QUESTION, so a question directly after the
                            // summary is skipped, and in any run of same-type rows only the first
                            // is kept. For rows Q1, A1, Q2, A2 the output is A1, Q2, a blank line,
                            // A2.
                            if (!dataRow.canExport || dataRow.type == prevType) {
                                continue
                            }
                            prevType = dataRow.type
                            // A blank line is added only after a question, which separates it from
                            // the answer that follows.
                            if (compositeNeedSplitter) {
                                aiContentBuilder.append("<div><br /></div>")
                            }
                            aiContentBuilder.append("<div>")
                            when (dataRow.type) {
                                QaStage.QUESTION -> {
                                    // Question text is escaped and its newlines become <br />.
                                    // Answer text below is wrapped in bold without escaping.
                                    aiContentBuilder.append(escapeXmlText(dataRow.summary).replace("\n", "<br />"))
                                    compositeNeedSplitter = true
                                }
                                QaStage.ANSWER -> {
                                    aiContentBuilder.append("<b>").append(dataRow.summary).append("</b>")
                                    compositeNeedSplitter = false
                                }
                                else->{
                                    // Any other stage adds an empty div and clears the splitter
                                    // flag.
                                    compositeNeedSplitter = false
                                }
                            }
                            aiContentBuilder.append("</div>")
                        }
                        clipboardEnml.append(aiContentBuilder.toString())
                    }
                    clipboardEnml.append("</en-note>")
                    val noteContentENML = clipboardEnml.toString()
                    if (AppLogger.isLoggable(Log.DEBUG, null)) {
                        AppLogger.log(Log.DEBUG, null, null, "EVER_AI:AINoteHandler createNoteByAIChat noteContentENML= $noteContentENML")
                    }
                    //创建Note
                    suspendCancellableCoroutine<Unit?> {
                        val publicNoteExporter = PublicNoteExporter()
                        // A fresh guid is made here and shared by NoteCreator and the callback, so
                        // both refer to the same new note.
                        val noteGuid = Evernote.randomUuid()
                        val natureNoteCreator = NoteCreator(Evernote.getAppContext(),
                            noteGuid,
                            nbGuid,
                            isABusinessNotebook,
                            false,
                            PublicNoteDataSource(noteTitle, noteContentENML),
                            AccountUtils.accountManager().account,
                            "",
                            true)
                        natureNoteCreator.saveNote(true, true, AiNoteCreateCallback(it, noteBookCallback, noteGuid, chatState), false)
                    }
                }
            }
        }
    }
}

/*
 * Holds the state of a note editor's comment panel as LiveData: the text selection for a new
 * thread, the threads at that selection and the current one, the reply or edit draft, and the
 * mentions of each draft. It turns user actions into work for the editor and for the view. Editor
 * work is queued as suspend lambdas on commandChannel, to be run with a CeCommandDispatcher by
 * whoever receives them. View reactions go out as lambdas over CommentViewActions on
 * uiEventChannel, and every send goes through sendCommand so callers never block. Before a new
 * thread or reply is queued, its mentioned members are checked through privilegeUseCase, and after
 * editor writes the thread or list is reloaded from the dispatcher.
 */
package com.obnevio.peltelio.comment.viewmodel

import android.app.Application
import android.text.Editable
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.viewModelScope
import com.evernote.client.tracker.Tracker
import com.evernote.note.composer.richtext.ce.beans.AddThreadInfo
import com.evernote.note.composer.richtext.ce.beans.AllThreadInfo
import com.evernote.note.composer.richtext.ce.beans.Comment
import com.evernote.note.composer.richtext.ce.beans.CommentQuoteStatus
import com.evernote.note.composer.richtext.ce.beans.CommentThread
import com.evernote.note.composer.richtext.ce.beans.EditCommentInfo
import com.evernote.note.composer.richtext.ce.beans.MentionUser
import com.evernote.note.composer.richtext.ce.beans.ReplyThreadInfo
import com.evernote.note.composer.richtext.ce.beans.YSelectionInfo
import com.evernote.sharing.NewSharingPresenter
import com.obnevio.R
import com.obnevio.note.composer.richtext.editor.CeCommandDispatcher
import com.obnevio.peltelio.comment.domain.PrivilegeUseCase
import com.obnevio.peltelio.comment.domain.ProfileUseCase
import com.obnevio.peltelio.comment.domain.entity.AttentionNoteMember
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import app.profile.ProfileInfoCache
import app.share.source.ShareSource

/**
 * notebookGuid is used here only as the value handed to tracking events, and contractUseCase only
 * by fetchProfileInfo.
 */
class CommentViewModel(
    private val privilegeUseCase: PrivilegeUseCase,
    val contractUseCase: ProfileUseCase,
    val notebookGuid: String?,
    application: Application
) : AndroidViewModel(application) {

    /**
     * Implemented by the view; each lambda sent on uiEventChannel calls exactly one of these.
     */
    interface CommentViewActions {
        fun showCheckMembersLoading()
        fun dismissCheckMembersLoading()
        fun showCheckMembersError()
        fun showCommentLimitError()
        fun showThreadNotExistError()
        fun onCommentSent()
        fun showThreadNotPrepareError()
        fun showOperationError()
        /** The quoted text of the thread is no longer in the note. */
        fun quoteNotFoundError()
        fun showAuthenticationError()
        /** The note holds as many threads as it may. */
        fun showThreadLimitError()
        /** The comment was written by a newer version and cannot be edited here. */
        fun showVersionNotSupportError()
    }

    /**
     * Default Channel() is a rendezvous channel, so each send suspends until a receiver takes it;
     * sendCommand keeps each pending send in its own coroutine.
     */
    val commandChannel = Channel<suspend (CeCommandDispatcher) -> Unit>()
    val uiEventChannel = Channel<(CommentViewActions) -> Unit>()
    val toastChannel = Channel<Unit>()
    /** Taps on "invite" in the mention list; the note screen that receives one opens its invite (share) screen. */
    val inviteEvent = Channel<Unit>(Channel.CONFLATED)

    /**
     * Filled by prepareAndShowNewThread from the editor's selection and emptied by
     * clearNewThreadState; commitNewThread needs it non-null.
     */
    val selectionInfo = MutableLiveData<YSelectionInfo>()
    /**
     * The private setter only stops the LiveData object from being replaced; its value is still
     * written from outside through setNewThreadText.
     */
    var newThreadText = MutableLiveData<String>()
        private set
    var newThreadMentions = MutableLiveData<MutableList<AttentionNoteMember>>()
        private set
    /**
     * refreshCurrentThread replaces an entry of this list in place without assigning a new value,
     * so observers of threads are not notified by that change.
     */
    val threads = MutableLiveData<MutableList<CommentThread>>()
    val currentThread = MutableLiveData<CommentThread>()
    /**
     * Non-null means the reply box edits this comment instead of adding a reply;
     * replyOrEditComment and onBackClicked branch on it.
     */
    val editingComment = MutableLiveData<Comment>()
    var replyText = MutableLiveData<String>()
        private set
    var replyMentions = MutableLiveData<MutableList<AttentionNoteMember>>()
        private set
    val allThreads = MutableLiveData<List<CommentThread>>()
    /**
     * False both when there is no current thread and when the current thread is marked deleted.
     */
    val hasCurrentThread: LiveData<Boolean> = Transformations.map(currentThread) {
        it != null && !it.isDeleted
    }

    // Position of the current thread (1-based) and the total thread count, once both are known
    val threadPosition: MediatorLiveData<Pair<Int, Int>> = MediatorLiveData<Pair<Int, Int>>().apply {
        addSource(threads) { threadList ->
            if (arrayOf(currentThread, threads).filter { it.value != null }.size == 2) {
                value = positionOf(currentThread.value!!, threadList)
            }
        }
        // Also fires when the current thread is set to null, and the same guard then skips the
        // update, so the last position stays.
        addSource(currentThread) { thread ->
            if (arrayOf(currentThread, threads).filter { it.value != null }.size == 2) {
                value = positionOf(thread!!, threads.value!!)
            }
        }
    }

    /**
     * indexOf relies on CommentThread equality; a thread missing from the list yields index -1 and
     * so position 0.
     */
    private fun positionOf(thread: CommentThread, threads: List<CommentThread>): Pair<Int, Int> =
        Pair(threads.indexOf(thread) + 1, threads.size)

    /**
     * Unlike the reply and new-thread builders, the edit text is passed as typed, without
     * trimming, and mentions are passed as AttentionNoteMember objects.
     */
    internal fun buildEditCommentInfo(thread: CommentThread, comment: Comment): EditCommentInfo =
        EditCommentInfo(thread.guid, comment.guid, replyText.value, replyMentions.value)

    /**
     * Text is trimmed, while range and quote come from the stored selection; mentions are reduced
     * to user ids, and a null text or mention list stays null.
     */
    internal fun buildAddThreadInfo(info: YSelectionInfo): AddThreadInfo =
        AddThreadInfo(
            newThreadText.value?.trim(),
            info.range,
            info.quote,
            newThreadMentions.value?.map { MentionUser(it.userId) }
        )

    internal fun buildReplyThreadInfo(thread: CommentThread): ReplyThreadInfo =
        ReplyThreadInfo(
            thread.guid,
            replyText.value?.trim(),
            replyMentions.value?.map { MentionUser(it.userId) }
        )

    /**
     * Does nothing without a current thread. Otherwise it asks the dispatcher for that thread by
     * guid, swaps the fresh copy into threads at the entry with the same guid, and makes it
     * current.
     */
    internal suspend fun refreshCurrentThread(dispatcher: CeCommandDispatcher) {
        val thread = currentThread.value ?: return
        val refreshedThread = dispatcher.getThread(listOf(thread.guid))?.firstOrNull()
        if (refreshedThread != null) {
            threads.value?.let { list ->
                val index = list.indexOfFirst { it.guid == refreshedThread.guid }
                threads.value?.set(index, refreshedThread)
            }
        }
        // Assigned even when the dispatcher returned nothing, so a thread the editor no longer
        // reports clears the current thread and hasCurrentThread turns false.
        currentThread.value = refreshedThread
    }

    internal fun updateQuoteStatus(quoteStatus: CommentQuoteStatus?, threadGuid: String?) {
        // Mutates the matching thread's quoteStatus in place, then reassigns the same list so
        // observers fire; with no match only the re-emit happens.
        allThreads.value = allThreads.value?.apply {
            find { it.guid == threadGuid }?.quoteStatus = quoteStatus
        }
    }

    /**
     * The dispatcher returns a quote status or null; only a non-null status updates allThreads and
     * runs quoteFoundBlock.
     */
    fun focusThread(threadGuid: String, scrollToQuote: Boolean = true, quoteFoundBlock: () -> Unit = {}) {
        commandChannel.sendCommand { dispatcher ->
            dispatcher.focusThreadQuote(threadGuid, scrollToQuote)?.let { quoteStatus ->
                updateQuoteStatus(quoteStatus, threadGuid)
                quoteFoundBlock()
            }
        }
    }

    suspend fun commitNewThread(onShowMention: (List<AttentionNoteMember>) -> Unit) {
        // handled is Unit when a selection exists and null otherwise, which drives the error at
        // the end.
        val handled = selectionInfo.value?.let { selectionInfo ->
            uiEventChannel.sendCommand { it.showCheckMembersLoading() }
            val checkResult = runCatching { privilegeUseCase.check(newThreadMentions.value) }
            if (checkResult.exceptionOrNull() != null) {
                uiEventChannel.sendCommand { it.dismissCheckMembersLoading() }
                uiEventChannel.sendCommand { it.showCheckMembersError() }
                // Returning from the whole function also skips the handled check below, so only
                // the check error is shown.
                return
            }
            val noAccessToThisNoteMentions = checkResult.getOrNull()
            uiEventChannel.sendCommand { it.dismissCheckMembersLoading() }
            if (noAccessToThisNoteMentions.isNullOrEmpty()) {
                commandChannel.sendCommand { dispatcher ->
                    dispatcher.addThread(buildAddThreadInfo(selectionInfo))
                    // Cleared inside the command, after addThread returns, so the draft survives
                    // until the editor has taken it.
                    clearNewThreadState()
                }
            } else {
                // Members without access to the note go back to the caller and the draft is kept,
                // so nothing is sent.
                onShowMention(noAccessToThisNoteMentions)
            }
        }
        if (handled == null) {
            uiEventChannel.sendCommand { it.showThreadNotExistError() }
        }
    }

    suspend fun replyOrEditComment(
        onShowMention: (List<AttentionNoteMember>) -> Unit,
        onResolve: () -> Unit
    ) {
        // Tracked before any check, so the click counts even if nothing is sent.
        trackUnresolvedEvent("click_send")
        val handled = currentThread.value?.let { thread ->
            uiEventChannel.sendCommand { it.showCheckMembersLoading() }
            val checkResult = runCatching { privilegeUseCase.check(replyMentions.value) }
            if (checkResult.exceptionOrNull() != null) {
                uiEventChannel.sendCommand { it.dismissCheckMembersLoading() }
                uiEventChannel.sendCommand { it.showCheckMembersError() }
                return
            }
            val noAccessToThisNoteMentions = checkResult.getOrNull()
            uiEventChannel.sendCommand { it.dismissCheckMembersLoading() }
            if (noAccessToThisNoteMentions.isNullOrEmpty()) {
                // A thread holds at most 50 comments
                if (editingComment.value == null && thread.comments.size >= 50) {
                    uiEventChannel.sendCommand { it.showCommentLimitError() }
                    return
                }
                commandChannel.sendCommand { dispatcher ->
                    val comment = editingComment.value
                    if (comment != null) {
                        dispatcher.editComment(buildEditCommentInfo(thread, comment))
                    } else {
                        dispatcher.replyThread(buildReplyThreadInfo(thread))
                    }
                    // Order matters: the draft is cleared, then the thread is reloaded to show the
                    // new or edited comment, and only then is onResolve called.
                    clearReplyState()
                    refreshCurrentThread(dispatcher)
                    onResolve()
                }
            } else {
                onShowMention(noAccessToThisNoteMentions)
            }
        }
        if (handled == null) {
            uiEventChannel.sendCommand { it.showThreadNotExistError() }
        }
    }

    fun setReplyText(editable: Editable) {
        replyText.value = editable.toString()
    }

    fun setNewThreadText(editable: Editable) {
        newThreadText.value = editable.toString()
    }

    /**
     * An empty id list queues no editor call at all.
     */
    fun fetchMentionedUsers(userIds: List<String>) {
        if (userIds.isEmpty()) {
            return
        }
        commandChannel.sendCommand { dispatcher ->
            dispatcher.fetchProfileInfo(userIds)
        }
    }

    /**
     * A member already in the list (by equals) is not added twice; the same list is reassigned so
     * observers see the change.
     */
    fun addReplyMentions(userInfo: AttentionNoteMember) {
        replyMentions.value = replyMentions.value?.apply {
            if (!contains(userInfo)) {
                add(userInfo)
            }
        }
        // Covers the first mention, when there was no list to add to.
        if (replyMentions.value == null) {
            replyMentions.value = mutableListOf(userInfo)
        }
    }

    fun addNewThreadMentions(userInfo: AttentionNoteMember) {
        newThreadMentions.value = newThreadMentions.value?.apply {
            if (!contains(userInfo)) {
                add(userInfo)
            }
        }
        if (newThreadMentions.value == null) {
            newThreadMentions.value = mutableListOf(userInfo)
        }
    }

    /**
     * Dropping editingComment here also means the next send adds a reply instead of editing.
     */
    fun clearReplyState() {
        replyText.value = null
        editingComment.value = null
        replyMentions.value = null
    }

    /**
     * With selectionInfo gone, commitNewThread reports showThreadNotExistError until
     * prepareAndShowNewThread stores a new selection.
     */
    fun clearNewThreadState() {
        selectionInfo.value = null
        newThreadText.value = null
        newThreadMentions.value = null
    }

    fun selectNextThread() {
        threads.value?.let { threads ->
            val currentThread = currentThread.value
            // Wraps round: with three threads and the third current, (2 + 1) % 3 = 0 selects the
            // first; a current thread not in the list gives -1 + 1 = 0.
            val nextThreadIndex = (threads.indexOf(currentThread) + 1) % threads.size
            this.currentThread.value = threads[nextThreadIndex]
        }
    }

    fun selectPreviousThread() {
        threads.value?.let { threads ->
            val currentThread = currentThread.value
            val previousThreadIndex = threads.indexOf(currentThread) - 1
            // With the first thread current, 0 - 1 = -1 wraps to the last index; a current thread
            // missing from the list gives -2 and also lands on the last.
            val index = if (previousThreadIndex < 0) threads.size - 1 else previousThreadIndex
            this.currentThread.value = threads[index]
        }
    }

    /**
     * Asks the editor for its selection; on success the old draft is cleared before the new
     * selection is stored, otherwise the view gets showThreadNotPrepareError.
     */
    fun prepareAndShowNewThread() {
        commandChannel.sendCommand { dispatcher ->
            val selectionInfo = dispatcher.queryYSelection()
            if (selectionInfo != null) {
                clearNewThreadState()
                this.selectionInfo.value = selectionInfo
            }
            if (selectionInfo == null) {
                uiEventChannel.sendCommand(CommentViewActions::showThreadNotPrepareError)
            }
        }
    }

    fun removeReplyMentions(userInfo: AttentionNoteMember) {
        // A null mention list stays null; removing a member that is not present still re-emits the
        // list.
        replyMentions.value = replyMentions.value?.apply { remove(userInfo) }
    }

    fun removeNewThreadMentions(userInfo: AttentionNoteMember) {
        newThreadMentions.value = newThreadMentions.value?.apply { remove(userInfo) }
    }

    fun loadAllThreads() {
        commandChannel.sendCommand { dispatcher ->
            val allThreadInfo: AllThreadInfo? = dispatcher.getThreadList(1)
            val threadList = allThreadInfo?.allThreads()
            threadList?.forEach {
                // Every loaded thread starts with a quote status built from true; focusThread
                // later replaces the status of the thread it focuses.
                it.quoteStatus = CommentQuoteStatus(true)
            }
            // distinctBy keeps the first thread for each guid.
            allThreads.value = threadList?.distinctBy { it.guid }
        }
    }

    /**
     * Loads the threads with these ids (the ones at the editor's selection) into threads; the first
     * becomes the current thread (activeThreadsCoroutine).
     */
    fun loadThreads(threadIds: List<String>) {
        commandChannel.sendCommand { dispatcher -> dispatcher.activeThreadsCoroutine(threadIds, this) }
    }

    /**
     * Board version of resolveThread: it acts on the given id and reloads the whole list instead
     * of the current thread.
     */
    fun resolveThreadById(threadId: String) {
        trackAllCommentsEvent("click_resolve")
        commandChannel.sendCommand { dispatcher ->
            dispatcher.resolveThread(threadId)
            // Called from inside the command, so the reload is queued as a further command rather
            // than run inline.
            loadAllThreads()
        }
    }

    fun reopenThread(threadId: String) {
        trackAllCommentsEvent("click_reopen")
        commandChannel.sendCommand { dispatcher ->
            dispatcher.reOpenThread(threadId)
            loadAllThreads()
        }
    }

    fun resolveThread() {
        trackUnresolvedEvent("click_resolve")
        // sent is Unit when a current thread exists and null otherwise, since sendCommand returns
        // Unit.
        val sent = currentThread.value?.guid?.let { threadGuid ->
            commandChannel.sendCommand { dispatcher ->
                dispatcher.resolveThread(threadGuid)
                refreshCurrentThread(dispatcher)
            }
        }
        if (sent == null) {
            uiEventChannel.sendCommand { it.showThreadNotExistError() }
        }
    }

    fun replyAndOpen() {
        trackUnresolvedEvent("click_replyandopen")
        // Reopens the current thread in the editor and reloads it; with no current thread the view
        // gets showThreadNotExistError.
        val sent = currentThread.value?.guid?.let { threadGuid ->
            commandChannel.sendCommand { dispatcher ->
                dispatcher.reOpenThread(threadGuid)
                refreshCurrentThread(dispatcher)
            }
        }
        if (sent == null) {
            uiEventChannel.sendCommand { it.showThreadNotExistError() }
        }
    }

    fun deleteComment(comment: Comment) {
        // The current thread is read when the command runs; if there is none by then, nothing is
        // deleted.
        commandChannel.sendCommand { dispatcher ->
            val thread = currentThread.value ?: return@sendCommand
            // Deleting the thread's first comment removes the whole thread
            if (comment == thread.comments.firstOrNull()) {
                dispatcher.deleteThread(thread.guid)
            } else {
                dispatcher.deleteComment(comment, thread)
            }
            // Reloads in both branches; once the whole thread is gone, the refreshed thread may be
            // null and the current thread cleared.
            refreshCurrentThread(dispatcher)
        }
    }

    /**
     * Loads the comment into the reply draft. Each mention becomes an AttentionNoteMember named
     * from ProfileInfoCache, or from the default string resource when no profile is cached. The
     * remaining fields take fixed values: empty string, null, unknown source and UNSHARE
     * privilege; a comment without mentions leaves replyMentions null.
     */
    fun startEditComment(comment: Comment) {
        editingComment.value = comment
        replyText.value = comment.text
        replyMentions.value = comment.mentions?.map { mention ->
            val userId = mention.userId
            val name = ProfileInfoCache.getProfile(mention.userId)?.nickName
                ?: getApplication<Application>().resources.getString(R.string.mention_default_name)
            AttentionNoteMember(
                name,
                "",
                userId,
                null,
                ShareSource.SOURCE_UNKNOWN,
                NewSharingPresenter.SharingPrivilege.UNSHARE
            )
        }?.toMutableList()
    }

    /** Sends [value] through [channel] without blocking the caller. */
    fun <T> sendEvent(channel: Channel<T>, value: T) {
        // Same non-blocking launch as sendCommand, for a channel of any type.
        channel.sendCommand(value)
    }

    /** Hands [action] to the view through [uiEventChannel], suspending until the view takes it. */
    suspend fun sendUiEvent(uiEventChannel: Channel<(CommentViewActions) -> Unit>, action: (CommentViewActions) -> Unit) {
        uiEventChannel.send(action)
    }

    /** Hands [action] to the view through this channel, suspending until the view takes it. */
    suspend fun Channel<(CommentViewActions) -> Unit>.execute(action: (CommentViewActions) -> Unit) {
        send(action)
    }

    /**
     * Each call launches its own coroutine in viewModelScope; that scope is cancelled when the
     * view model is cleared, so sends still waiting for a receiver are dropped.
     */
    fun <T> Channel<T>.sendCommand(command: T) {
        viewModelScope.launch {
            send(command)
        }
    }

    /**
     * The comment panel's back action: a comment being edited is given up first (the thread stays
     * open); otherwise the open thread is closed.
     */
    fun onBackClicked() {
        if (editingComment.value != null) {
            clearReplyState()
        } else {
            clearCurrentThread()
        }
    }

    /** The comment panel's secondary action: steps to the next thread (wrapping round). */
    fun onSecondaryClicked() {
        selectNextThread()
    }

    /**
     * Besides closing the thread, this discards both drafts and the stored selection.
     */
    fun clearCurrentThread() {
        currentThread.value = null
        clearReplyState()
        clearNewThreadState()
    }

    /**
     * Runs in viewModelScope with the guid passed in, not the notebookGuid property.
     */
    fun fetchProfileInfo(notebookGuid: String?, spaceId: String?) {
        viewModelScope.launch {
            contractUseCase.fetchProfileInfo(notebookGuid, spaceId)
        }
    }

    fun trackAllCommentsEvent(action: String) {
        // The two tracking helpers differ only in the board label; notebookGuid is supplied
        // through a lambda.
        Tracker.trackEvent("peltelio_commentatt", "allcomments_board", action) { notebookGuid }
    }

    fun trackUnresolvedEvent(action: String) {
        Tracker.trackEvent("peltelio_commentatt", "unresolved_board", action) { notebookGuid }
    }
}

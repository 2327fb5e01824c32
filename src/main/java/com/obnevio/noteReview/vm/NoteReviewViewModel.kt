/*
 * Holds the state of a note review pager. fetchData loads recalled notes through fetchRecallList,
 * which turns each note into a NoteReviewMeta using local lookups, adds a placeholder page and
 * posts the page to select. Reading progress lives in a companion LiveData that every instance
 * shares. recordNoteProgress edits that progress, and reportLatestReadNote syncs it after
 * reporting the last read note. latestNoteGuid is set before the pages are built, because the
 * isLatest flag and the page selection both read it.
 */
package com.obnevio.noteReview.vm

import android.app.Application
import android.content.Context
import android.util.Log
import android.view.View
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.evernote.AppPreferences
import com.evernote.task.util.TaskNoteUtil
import com.evernote.util.AccountUtils.accountManager
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.noteReview.net.NoteReviewRepository
import com.obnevio.noteReview.net.response.ReadingProgress
import app.review.NoteReviewMeta
import broadcast.ContentClass
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import logging3.Timber as AppLog

class NoteReviewViewModel(application: Application) : AndroidViewModel(application) {
    companion object {
        /**
         * Starts with no value, so recordNoteProgress and the sync in reportLatestReadNote do
         * nothing until a list is set.
         */
        internal val readingProgressLive = MutableLiveData<List<ReadingProgress>>()

        /**
         * A null response returns an empty list and leaves latestNoteGuid and selectedIndex
         * unchanged.
         */
        suspend fun fetchRecallList(model: NoteReviewViewModel): List<NoteReviewMeta> {
            val data = model.netClient.fetchRecallData()
            if (data == null) {
                if (AppLog.isLoggable(6, null)) {
                    AppLog.log(6, null, null, "error while fetch recall data")
                }
                return ArrayList()
            }
            Log.d(model.logTag, "get latestNoteGuid: ${data.latestNoteGuid}")
            model.latestNoteGuid.value = data.latestNoteGuid
            val meta = ArrayList<NoteReviewMeta>()
            // Entries with a null guid are dropped. A null data list leaves meta empty, so no
            // placeholder page is added.
            data.data?.filter {
                it.guid != null
            }?.map { p ->
                val guid = p.guid!!
                // The result is passed to every lookup that follows and is kept as flagged.
                val isCard = model.account.uiHelper.isLinkedNote(guid)
                val content = model.account.uiHelper.getContentClass(guid, isCard)
                val source = ContentClass.of(content)
                // The source app goes along as extra: the review page picks the editor by it.
                val sourceApp = model.account.uiHelper.getSourceApp(guid, isCard)
                // Holds getTitle's result, which becomes the page title; getLastUpdateTime fills
                // createTime.
                val lastUpdateTimestamp = model.account.uiHelper.getTitle(guid, isCard)
                val lastUpdateTime = model.account.uiHelper.getLastUpdateTime(guid, isCard)
                val isLatest = guid == model.latestNoteGuid.value
                NoteReviewMeta(
                    guid = guid,
                    title = lastUpdateTimestamp,
                    createTime = lastUpdateTime,
                    selected = isLatest,
                    flagged = isCard,
                    source = source,
                    extra = sourceApp
                )
            }?.let { meta.addAll(it) }
            // a placeholder page with guid "-1" follows the recalled notes
            if (meta.isNotEmpty()) {
                meta.add(NoteReviewMeta("-1", null, 0L, false, false, ContentClass.SUPER_NOTE, ""))
            }
            Log.d(model.logTag, "pagerData: --->$meta")
            // A "-1" latest guid selects the last page, which is the placeholder. Otherwise the
            // first page with a matching guid is selected. For example, three notes with the
            // latest one second give index 1. An unmatched guid gives -1, and so does lastIndex of
            // an empty list; both are posted as 0.
            val selectedIndex = if (model.latestNoteGuid.value != "-1") meta.indexOfFirst {
                it.guid == data.latestNoteGuid
            } else meta.lastIndex
            Log.d(model.logTag, "selectedIndex: $selectedIndex")
            // A pending reset overrides the computed index: the widget state is cleared and page 0
            // is posted.
            if (ReviewWidgetState.isResetPending()) {
                ReviewWidgetState.reset()
                model.selectedIndex.postValue(0)
            } else {
                model.selectedIndex.postValue(if (selectedIndex == -1) 0 else selectedIndex)
            }
            return meta
        }

        fun getReadingProgressLive(): MutableLiveData<List<ReadingProgress>> {
            return readingProgressLive
        }

        /**
         * The fraction is stored times 100, so 0.42 becomes 42.0, and every entry with a matching
         * guid is updated. toMutableList copies only the list, so the current value's entries
         * change before the post.
         */
        fun recordNoteProgress(guid: String, progress: Double, offsetY: Int) {
            if (AppLog.isLoggable(3, null)) {
                AppLog.log(3, null, null, "recordNoteProgress,guid:$guid,progress:$progress , offsetY $offsetY")
            }
            val local = getReadingProgressLive().value?.toMutableList()
            if (local != null) {
                local.forEachIndexed { index, data ->
                    if (data.guid == guid) {
                        local[index].progress = progress * 100
                        local[index].localOffset = offsetY
                    }
                }
                getReadingProgressLive().postValue(local)
            }
        }
    }

    private val logTag = "NoteReviewViewModel"

    /**
     * Taken once, when the view model is created.
     */
    private val account = accountManager().account

    internal val selectedIndex = MutableLiveData(0)

    internal val latestNoteGuid = MutableLiveData<String>()

    internal val pagerData = MutableLiveData<List<NoteReviewMeta>>()

    internal val toolsVisibility = MutableLiveData(View.INVISIBLE)

    /**
     * Created on first use, normally by the first fetchRecallList call.
     */
    internal val netClient by lazy { NoteReviewRepository() }

    fun hasLatestNote(): Boolean {
        // False while no latest guid is known.
        return latestNoteGuid.value?.let { TaskNoteUtil.isSpaceNote(it) } ?: false
    }

    /**
     * An unknown guid cannot be opened. (This version's ContentClass has no RESTRICTED or UNSUPPORTED
     * class: isHidden covers the classes the editor does not show.)
     */
    fun canOpenItem(guid: String): Boolean {
        val itemSource =
            pagerData.value?.firstOrNull { it.guid == guid }?.source ?: return false
        // Classes that isHidden reports, judged with the restricted-user flag, are refused, and so
        // is MARKDOWN.
        return !itemSource.isHidden(
            false,
            account.accountInfo.isRestrictedUser()
        ) && itemSource != ContentClass.MARKDOWN
    }

    fun refreshSelectedIndex() {
        val newIndex = ReviewWidgetState.currentIndex
        // A null selection counts as 0, and nothing is posted when the index already matches. A
        // pending reset forces 0 here but is not cleared, unlike in fetchRecallList.
        if (newIndex != (selectedIndex.value ?: 0)) {
            if (ReviewWidgetState.isResetPending()) {
                selectedIndex.postValue(0)
            } else {
                selectedIndex.postValue(newIndex)
            }
        }
    }

    /**
     * Returns the loading Job so a caller can wait for it or cancel it.
     */
    fun fetchData(fetchProgress: Boolean): Job {
        return viewModelScope.launch {
            if (AppLog.isLoggable(3, null)) {
                AppLog.log(3, null, null, "fetchRecallData")
            }
            // Set directly inside the coroutine, so the guids read below come from this load.
            pagerData.value = ArrayList(fetchRecallList(this@NoteReviewViewModel))
            if (fetchProgress) {
                // The guids include the placeholder's "-1". The reset runs in its own
                // viewModelScope coroutine, so the returned Job does not wait for it.
                val pagerGd = pagerData.value?.mapNotNull {
                    it.guid
                }.orEmpty()
                viewModelScope.launch {
                    resetReadingProgressContinuation(pagerGd)
                }
            }
        }
    }

    fun getPagerData(): MutableLiveData<List<NoteReviewMeta>> {
        return pagerData
    }

    fun getNetClient(): NoteReviewRepository {
        return netClient
    }

    fun getSelectedIndex(): MutableLiveData<Int> {
        return selectedIndex
    }

    fun getLatestNoteGuid(): MutableLiveData<String> {
        return latestNoteGuid
    }

    fun findItemByGuid(guid: String): NoteReviewMeta? {
        return pagerData.value?.firstOrNull { it.guid == guid }
    }

    fun getToolsVisibility(): MutableLiveData<Int> {
        return toolsVisibility
    }

    fun toggleToolsVisibility() {
        // A null value counts as INVISIBLE, so the first toggle shows the tools. The toast is
        // offered only when the tools are being hidden.
        val visibility = toolsVisibility.value ?: View.INVISIBLE
        if (visibility == View.VISIBLE) {
            showToolsToastOnce()
        }
        toolsVisibility.postValue(if (visibility == View.VISIBLE) View.INVISIBLE else View.VISIBLE)
    }

    fun reportLatestReadNote(guid: String, context: Context) {
        viewModelScope.launch {
            // A null response, or any code other than 8200, is logged as a failure. Either way,
            // the held progress is synced afterwards.
            netClient.reportLatestReadNote(guid).let {
                if (it != null && it.code == 8200) {
                    if (AppLog.isLoggable(3, null)) {
                        AppLog.log(3, null, null, "reportLatestReadNote success")
                    }
                } else {
                    if (AppLog.isLoggable(6, null)) {
                        AppLog.log(6, null, null, "reportLatestReadNote failed,code:${it?.code}")
                    }
                }
            }
            // Skipped when no progress list is held; the sync runs in a separate coroutine.
            readingProgressLive.value?.apply {
                viewModelScope.launch {
                    netClient.syncReadingProgress(this@apply)
                }
            }
        }
    }

    fun showToolsToastOnce() {
        val sp = AppPreferences.getPreferencesByName("NOTE_REVIEW_CONFIG")
        // The flag is written with commit right after the first toast, so every later call skips
        // it.
        if (sp.getBoolean("NOTE_REVIEW_HAS_TOAST", false).not()) {
            ToastUtils.show(R.string.note_review_show_tools_toast)
            val editor = sp.edit()
            editor.putBoolean("NOTE_REVIEW_HAS_TOAST", true)
            editor.commit()
        }
    }

    fun loadNoteContent(guid: String): String? {
        val item = pagerData.value?.firstOrNull { it.guid == guid }
        // Refreshes the matching page's title in place from getTitle and returns it. Returns null
        // when no page has that guid.
        return item?.apply {
            title = account.uiHelper.getTitle(guid, flagged)
        }?.title
    }

}

/*
 * Searches a stored list of strings for a case-insensitive substring off the main thread. It hands
 * the matches, ordered by where the keyword first appears, to a callback on the main thread.
 * Callers load the list with setSourceList, register a callback, and then call startSearch for
 * each query. startSearch launches an outer job that suspends in searchInList, which runs the scan
 * in an inner job. Cancelling the outer job cancels the inner one through the continuation's
 * cancellation handler.
 */
package com.obnevio.note.codeblock

import android.text.TextUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import logging3.Timber as Logger

class SimpleSearchHandler {

    /**
     * The outer job from startSearch; each new query cancels it and replaces it.
     */
    @Volatile
    private var mainSearchJob: Job? = null

    /**
     * The last query accepted by startSearch, used to skip repeats.
     */
    private var searchKeyWords = ""

    @Volatile
    private var searchInListJob: Job? = null

    suspend fun searchInList(
        keyWords: String,
        sourceList: List<String>
    ): List<String> {
        // Suspends until the inner job resumes with the result; if the caller is cancelled first,
        // the handler cancels the scan.
        return suspendCancellableCoroutine { cont ->
            cont.invokeOnCancellation {
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "codeBlockLog#SimpleSearchHandler searchInList cancel search keyWords=$keyWords, job= $searchInListJob")
                }
                searchInListJob?.cancel()
            }
            searchInListJob = GlobalScope.launch(Dispatchers.Default) {
                // Matches are grouped by the position of the keyword, so earlier matches come first
                val resultMap = mutableMapOf<Int, MutableList<String>>()
                // Example: query "py" over Copy, Python, Typy puts Python at index 0 and Copy and
                // Typy at index 2, so the result is Python, Copy, Typy. Entries with equal indexes
                // keep their source order.
                var maxIndex = 0
                sourceList.forEach { str ->
                    val index = str.indexOf(keyWords, 0, true)
                    if (index != -1) {
                        if (Logger.isLoggable(3, null)) {
                            Logger.log(3, null, null, "codeBlockLog#SimpleSearchHandler searchInList find match index=$index, str=$str")
                        }
                        if (resultMap[index] == null) {
                            if (Logger.isLoggable(3, null)) {
                                Logger.log(3, null, null, "codeBlockLog#SimpleSearchHandler searchInList find match newIndex=$index")
                            }
                            resultMap[index] = mutableListOf()
                        }
                        resultMap[index]?.add(str)
                        if (index > maxIndex) {
                            maxIndex = index
                        }
                    }
                }
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "codeBlockLog#SimpleSearchHandler searchInList stage complete, maxIndex=$maxIndex, result=$resultMap")
                }
                // Walks every position up to the largest match index and skips positions with no
                // match.
                val finalResult = mutableListOf<String>()
                (0..maxIndex).forEach { index ->
                    resultMap[index]?.let {
                        if (Logger.isLoggable(3, null)) {
                            Logger.log(3, null, null, "codeBlockLog#SimpleSearchHandler searchInList add index=$index, result=$it")
                        }
                        finalResult.addAll(it)
                    }
                }
                // Skips resuming once the caller has been cancelled.
                if (cont.isActive) {
                    if (Logger.isLoggable(3, null)) {
                        Logger.log(3, null, null, "codeBlockLog#SimpleSearchHandler searchInList search finished, resume with result")
                    }
                    cont.resume(finalResult, null)
                }
            }
        }
    }

    private val sourceList = mutableListOf<String>()

    fun setSourceList(list: List<String>) {
        sourceList.clear()
        sourceList.addAll(list)
    }

    private var resultCallback: ((keyWords: String, result: List<String>) -> Unit)? = null

    fun setResultCallback(callback: ((keyWords: String, result: List<String>) -> Unit)?) {
        resultCallback = callback
    }

    fun startSearch(newKeyWords: String) {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "codeBlockLog#SimpleSearchHandler startSearch mSearchKeyWords=$searchKeyWords, newKeyWords=$newKeyWords")
        }
        // A query equal to the last one is ignored, so an empty query at the start or right after
        // reset does nothing.
        if (TextUtils.equals(searchKeyWords, newKeyWords)) {
            return
        }
        searchKeyWords = newKeyWords
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "codeBlockLog#SimpleSearchHandler startSearch mMainSearchJob=$mainSearchJob, call cancel")
        }
        // Cancelling the previous outer job also stops its inner scan through the cancellation
        // handler.
        mainSearchJob?.cancel()
        mainSearchJob = GlobalScope.launch(Dispatchers.Default) {
            try {
                val result = searchInList(newKeyWords, sourceList)
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "codeBlockLog#SimpleSearchHandler startSearch search complete, keywords=$newKeyWords, result=$result")
                }
                // The callback runs on the main thread and gets the query with the result, so it
                // can tell which query the result belongs to.
                withContext(Dispatchers.Main) {
                    resultCallback?.invoke(newKeyWords, result)
                }
            } catch (e: Throwable) {
                if (Logger.isLoggable(6, null)) {
                    Logger.log(6, null, e, "codeBlockLog#SimpleSearchHandler startSearch exception ")
                }
            }
        }
    }

    /**
     * Clearing the stored query lets the next startSearch run even when it uses the previous
     * query.
     */
    fun reset() {
        searchKeyWords = ""
        mainSearchJob?.cancel()
        mainSearchJob = null
    }
}

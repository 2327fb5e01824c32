/*
 * Presents a full-screen picker for a code block's language, built from a ShowCodeBlockMenuEvent
 * that supplies the hot and full language lists, the block position and its current language. The
 * full list shows first, and startNewSearch runs SimpleSearchHandler on Dispatchers.Default. The
 * search callback either shows the matches in a second list or restarts the search when the input
 * has changed meanwhile. Back and the clear button return to the full list, and back dismisses
 * only when no results are showing. Choosing a language from either list sends a code block
 * setting command to the editor session, reports the language to the caller once the editor
 * answers, and then closes the dialog.
 */
package com.obnevio.note.codeblock

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.ce.event.ShowCodeBlockMenuEvent
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand
import com.evernote.util.CeCommandUtils as AudioUtils
import com.evernote.util.JsonBuilder
import com.evernote.util.KeyboardUtils
import com.obnevio.R
import com.obnevio.note.codeblock.adapters.CodeBlockAllLanguageAdapter
import com.obnevio.note.codeblock.adapters.CodeBlockLanguageAdapter
import com.obnevio.note.composer.richtext.ce.event.EventHandlerContext
import com.obnevio.peltelio.base.PelteLioBaseFullScreenDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging3.Timber as AppLogger

class CodeBlockLanguageDialog constructor(
    internal val event: ShowCodeBlockMenuEvent,
    private val eventContext: EventHandlerContext,
    internal val onLanguageSelected: ((language: String?) -> Unit)?
) : PelteLioBaseFullScreenDialog() {

    /**
     * These view references stay null until onCreateView fills them, and every use goes through
     * safe calls, so calls made before the view exists change no views.
     */
    internal var allLanguageList: RecyclerView? = null
    internal var searchResultContainer: View? = null
    private var searchInput: EditText? = null
    private var searchResultList: RecyclerView? = null
    private var searchResultText: TextView? = null
    internal var clearSearchButton: ImageView? = null
    /**
     * stopSearch treats null as meaning no search is active and returns without touching any view.
     */
    internal var searchKeyWords: String? = null

    /**
     * Built on first use in onCreateView, and it throws there if eventContext has no context. It
     * is seeded with the block's current language from event.state, which is null when the event
     * carries no state.
     */
    internal val allLanguageAdapter by lazy {
        CodeBlockAllLanguageAdapter(
            eventContext.context!!,
            event.hotLanguages,
            event.languages,
            { language ->
                onLanguageChosen(language)
            }
        ).apply {
            selectedLanguage = event.state?.lang
        }
    }

    /**
     * Starts empty. showSearchResult replaces its contents with each result and attaches it to the
     * result list the first time.
     */
    internal val languageAdapter by lazy {
        CodeBlockLanguageAdapter(
            eventContext.context!!,
            arrayListOf(),
            { language ->
                onLanguageChosen(language)
            }
        ).apply {
            selectedLanguage = event.state?.lang
        }
    }

    /**
     * Searches event.languages, or an empty list when the event has none, so every search then
     * yields no results. This block first runs after construction, so the searchListener delegate
     * it reads already exists.
     */
    internal val searchHelper by lazy {
        SimpleSearchHandler().apply {
            setSourceList(event.languages ?: arrayListOf())
            setResultCallback(searchListener)
        }
    }

    private val logTag = "codeBlockLog#CodeBlockLanguageDialog"

    /**
     * Drops stale results. If a search for "ja" finishes after the input became "jav", its result
     * is discarded and a search for "jav" starts instead, so only results for the current text
     * reach the screen.
     */
    private val searchListener: ((keywords: String, result: List<String>) -> Unit) by lazy {
        { keyWords: String, result: List<String> ->
            if (TextUtils.equals(keyWords, searchInput?.text?.toString())) {
                showSearchResult(result)
            } else {
                startNewSearch(searchInput?.text?.toString())
            }
        }
    }

    /**
     * An empty or null keyword ends the search instead of matching everything. The search is
     * launched on the fragment's lifecycleScope, so nothing runs when there is no fragment, and
     * the search is cancelled when that fragment is destroyed.
     */
    internal fun startNewSearch(newKeywords: String?) {
        if (AppLogger.isLoggable(3, null)) {
            AppLogger.logWithoutTag(
                3,
                null,
                null,
                "$logTag startNewSearch newKeywords=$newKeywords"
            )
        }
        if (TextUtils.isEmpty(newKeywords)) {
            stopSearch()
        } else if (newKeywords != null) {
            eventContext.fragment?.lifecycleScope?.launch(Dispatchers.Default) {
                searchHelper.startSearch(newKeywords)
            }
        }
    }

    internal fun stopSearch() {
        if (AppLogger.isLoggable(3, null)){
            AppLogger.logWithoutTag(
                3,
                null,
                null,
                "$logTag stopSearch mCurSearchKeyWords=$searchKeyWords"
            )
        }
        if (searchKeyWords == null) {
            return
        }
        if (AppLogger.isLoggable(3, null)){
            AppLogger.logWithoutTag(3, null, null, "$logTag showLanguageList")
        }
        // These view changes wait until the fragment is resumed, so they still apply if it is
        // paused now.
        eventContext.fragment?.lifecycleScope?.launchWhenResumed {
            allLanguageList?.visibility = View.VISIBLE
            searchResultContainer?.visibility = View.GONE
        }
        // This is cleared before the input is emptied below, so any nested stopSearch caused by
        // that text change returns at the guard above.
        searchKeyWords = null
        searchHelper.reset()
        if (AppLogger.isLoggable(3, null)){
            AppLogger.logWithoutTag(3, null, null, "$logTag hideKeyboard")
        }
        searchInput?.let {
            KeyboardUtils.hideKeyboard(eventContext.context, it.windowToken, 0)
        }
        searchInput?.setText(null)
        clearSearchButton?.visibility = View.GONE
    }

    private fun onBackClicked(v: View) {
        // The first press of back leaves search mode, and a later press, with the full list
        // showing, closes the dialog.
        if (searchResultContainer?.visibility == View.VISIBLE) {
            stopSearch()
        } else {
            dismiss()
        }
    }

    private fun onClearSearchClicked(v: View) {
        stopSearch()
    }

    companion object {
        /** The back button's click, as the dialog's own listener handles it. */
        @JvmStatic
        fun onBackClicked(dialog: CodeBlockLanguageDialog, v: View) = dialog.onBackClicked(v)

        /** The clear-search button's click, as the dialog's own listener handles it. */
        @JvmStatic
        fun onClearSearchClicked(dialog: CodeBlockLanguageDialog, v: View?) = dialog.stopSearch()
    }

    private fun showSearchResult(result: List<String>) {
        if (AppLogger.isLoggable(3, null)){
            AppLogger.logWithoutTag(3, null, null, "$logTag bindSearchResult result=$result")
        }
        if (AppLogger.isLoggable(3, null)){
            AppLogger.logWithoutTag(3, null, null, "$logTag showSearchResult")
        }
        // The full list and the result container swap visibility only once the fragment is
        // resumed.
        eventContext.fragment?.lifecycleScope?.launchWhenResumed {
            //语言列表隐藏，只显示搜索结果列表
            allLanguageList?.visibility = View.GONE
            searchResultContainer?.visibility = View.VISIBLE
        }
        if (result.isEmpty()) {
            searchResultText?.setText(R.string.txt_empty_result)
        } else {
            // For example, three matches format R.string.format_result with 3.
            searchResultText?.text = resources.getString(R.string.format_result, result.size)
        }
        // The result list gets its adapter on the first result only, and later results just
        // replace the adapter's data.
        if (searchResultList?.adapter == null) {
            searchResultList?.adapter = languageAdapter
        }
        languageAdapter.setLanguages(result)
    }

    private fun onLanguageChosen(language: String?) {
        // A null language does nothing: no command, callback, tracking or dismissal.
        language?.let {
            JsonBuilder.create().apply {
                // pos tells the editor which code block to change.
                put("pos", event.pos)
                put("lang", language)
            }.let { json ->
                AudioUtils.executeCommand(
                    eventContext.ceSession,
                    CeJavascriptCommand.CeCommand.CODE_BLOCK_SETTING,
                    json.build(),
                    {
                        // Runs once the editor has handled the code block setting
                        onLanguageSelected?.invoke(language)
                        // The dialog closes only after the editor has replied, and loadLanguages
                        // adds a further delay before the dismissal.
                        loadLanguages()
                    }
                )
                // Tracking is sent as soon as the command is issued, without waiting for the
                // editor. An empty GUID is used when there is no fragment or no note GUID.
                CodeBlockTrackHelper.track(
                    SetLanguageTracker,
                    eventContext.fragment?.getNoteGuid() ?: "",
                    "language" to language
                )
            }
        }
    }

  /**
   * Waits 200 ms on the fragment's scope and then dismisses. dismissAllowingStateLoss lets the
   * close go ahead even after the host's state has been saved.
   */
  internal fun loadLanguages() {
        eventContext.fragment?.lifecycleScope?.launch {
            delay(200)
            dismissAllowingStateLoss()
        }
    }

    /**
     * The lazy adapters are first built here, so eventContext.context must be set by the time the
     * view is created.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.layout_dialog_code_language, container, false)
        view.findViewById<View>(R.id.iv_back).setOnClickListener { v: View -> this.onBackClicked(v) }
        allLanguageList = view.findViewById(R.id.rv_language_all)
        allLanguageList?.adapter = allLanguageAdapter

        //初始化搜索
        searchResultContainer = view.findViewById(R.id.layout_container_search_result)
        searchResultText = view.findViewById(R.id.tv_search_result)
        searchResultList = view.findViewById(R.id.rv_search_result)
        searchInput = view.findViewById(R.id.et_language_input)
        searchInput?.addTextChangedListener(LanguageSearchWatcher(this))
        clearSearchButton = view.findViewById(R.id.iv_clear_search)
        clearSearchButton?.setOnClickListener { v: View -> this.onClearSearchClicked(v) }
        return view
    }

  // ===========   lifecycle related functions =============
    override fun onDestroy() {
        super.onDestroy()
        // Resets the search helper and the search views on destroy, but this does nothing when no
        // search is active.
        stopSearch()
    }

}

/*
 * Connects the mind-map block editor's screen state to a JavaScript rich-text bridge. It holds
 * LiveData for toolbar events, rich-text status and the current mode. It sends content-load and
 * mode-switch commands through the bridge, and it queries the bridge for block-editor data. The
 * query's reply is parsed into a MindMapBlockAttachment. The mode flag changes only through
 * setMode; asking the bridge to switch leaves it untouched.
 */
package com.obnevio.peltelio.outline.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evernote.android.ce.event.MindMapToolbarStatusEvent
import com.evernote.android.ce.event.RichTextStatus
import com.evernote.note.composer.richtext.ce.CeJavascriptBridge
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand
import com.evernote.util.AttributeMap
import com.obnevio.mindmap.MindMapMode
import com.obnevio.mindmap.paywall.FreeTrialRegistrar
import com.obnevio.peltelio.outline.bean.MindMapBlockAttachment
import kotlinx.coroutines.delay
import either.Either
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import logging3.Timber as Logger
import androidx.core.util.Consumer
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

class MindMapBlockEditorViewModel : ViewModel() {
    val toolbarStatusEvents by lazy {
        MutableLiveData<MindMapToolbarStatusEvent>()
    }

    val richTextStatuses by lazy {
        MutableLiveData<RichTextStatus>()
    }

    val mode by lazy {
        // Starts in MINDMAP, so the first switch request targets OUTLINE.
        MutableLiveData(MindMapMode.MINDMAP)
    }

    /**
     * The two modes that sendModeToBridge toggles between and that setMode matches against.
     */
    private val modes = arrayOf(MindMapMode.OUTLINE, MindMapMode.MINDMAP)

    /**
     * Runs once for each ViewModel instance, when it is constructed.
     */
    init {
        FreeTrialRegistrar.registerFreeTrial()
    }

    fun loadContent(jsBridge: CeJavascriptBridge, enml: String) {
        viewModelScope.launch {
            // The script receives ENML content without scrolling to the top.
            val data: AttributeMap = AttributeMap.create()
            data.put("type", "enml")
            data.put("scrollToTop", false)
            data.put("content", enml)
            jsBridge.execCommand(
                CeJavascriptCommand.CommandBuilder(CeJavascriptCommand.CeCommand.RTE_CONTENT)
                    .apply { setData(data) },
                true,
                null
            )
        }
    }

    fun sendModeToBridge(jsBridge: CeJavascriptBridge, isOnlyFreehand: Boolean) {
        val fromModeType = mode.value
        // Picks the other mode: MINDMAP gives OUTLINE, and OUTLINE gives MINDMAP.
        val toModeType = modes.filter { it != fromModeType }.first()
        // In freehand-only mode the argument string gets a second quoted argument, 'true'.
        val dataStr =
            if (isOnlyFreehand) "'${toModeType.value}','true'" else "'${toModeType.value}'"
        viewModelScope.launch {
            jsBridge.execCommand(
                CeJavascriptCommand.CommandBuilder(CeJavascriptCommand.CeCommand.MIND_MAP_SWITCH_MODE)
                    .apply { setData(dataStr) }, true, null
            )
        }
    }

    fun queryBlockEditorInfo(jsBridge: CeJavascriptBridge, callback: Consumer<MindMapBlockAttachment>) {
        viewModelScope.launch {
            val command = CeJavascriptCommand.CommandBuilder(CeJavascriptCommand.CeCommand.QUERY_MIND_MAP_BLOCK_EDITOR_MODULE)
            // In debug mode the query waits one second before it is sent.
            if (jsBridge.debugMode) {
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "[SCAN_PEN] - queryCommandValue --- WaitingForContentLoaded")
                }
                delay(1000)
            }
            withContext(Dispatchers.IO) {
                // If the bridge never calls back within 1000 ms, this block yields null.
                withTimeoutOrNull(1000) {
                    suspendCancellableCoroutine { cont ->
                        var str: String? = null
                        // The bridge callback resumes the suspended coroutine with the returned
                        // string.
                        jsBridge.queryCommandValue(command, false) {
                            str = it.also {
                                if (Logger.isLoggable(3, null)) {
                                    Logger.log(3, null, null, "[SCAN_PEN] - queryCommandValue ${CeJavascriptCommand.CeCommand.QUERY_MIND_MAP_BLOCK_EDITOR_MODULE} - $it")
                                }
                            }
                            cont.resume(str)
                        }
                    }
                }
            }.run {
                val blockData = withContext(Dispatchers.IO) {
                    // A null result, from a timeout, is parsed as an empty string.
                    handleMindMapBlockData(this@run.orEmpty())
                }
                // The callback is invoked in both the Right and the Left case, so the caller
                // always gets an attachment.
                if (blockData is Either.Right) {
                    callback.accept(blockData.b)
                }
                if (blockData is Either.Left) {
                    val e = blockData.a
                    if (Logger.isLoggable(6, null)) {
                        Logger.log(6, null, null, "handleMindMapBlockData throw exception:$e")
                    }
                    // When parsing fails, an empty default attachment is passed instead.
                    callback.accept(MindMapBlockAttachment())
                }
            }
        }
    }

    fun postToolbarStatus(event: MindMapToolbarStatusEvent) {
        // postValue can be called from any thread. If several posts land before the main thread
        // runs, observers see only the last one.
        toolbarStatusEvents.postValue(event)
    }

    fun setMode(mode: String) {
        // Throws NoSuchElementException if the string matches neither mode's value. Because it
        // uses setValue, it must run on the main thread.
        this@MindMapBlockEditorViewModel.mode.value = modes.first { it.value == mode }
    }

    fun postRichTextStatus(status: RichTextStatus) {
        richTextStatuses.postValue(status)
    }
}

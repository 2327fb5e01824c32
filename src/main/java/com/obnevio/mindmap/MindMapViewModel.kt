/*
 * Holds the current mind map mode and the latest toolbar and rich text statuses as LiveData, and
 * sends mode-switch commands to the editor through the JavaScript bridge. Sending a switch leaves
 * the stored mode unchanged. The stored mode changes only through setModeFromValue, which is
 * called when the editor reports a mode.
 */
package com.obnevio.mindmap

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evernote.android.ce.event.MindMapToolbarStatusEvent
import com.evernote.android.ce.event.RichTextStatus
import com.evernote.note.composer.richtext.ce.CeBridgeExecutor as CeExecutor
import com.evernote.note.composer.richtext.ce.CeJavascriptBridge
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand
import com.obnevio.mindmap.paywall.FreeTrialRegistrar
import kotlinx.coroutines.launch

class MindMapViewModel : ViewModel() {

    private val modes = arrayOf(MindMapMode.OUTLINE, MindMapMode.MINDMAP)

    internal val modeLiveData: MutableLiveData<MindMapMode> by lazy {
        MutableLiveData(MindMapMode.MINDMAP)
    }

    internal val toolbarStatusLiveData: MutableLiveData<MindMapToolbarStatusEvent> by lazy {
        MutableLiveData()
    }

    internal val richTextStatusLiveData: MutableLiveData<RichTextStatus> by lazy {
        MutableLiveData()
    }

    init {
        FreeTrialRegistrar.registerFreeTrial()
    }

    fun getModeLiveData(): MutableLiveData<MindMapMode> {
        return modeLiveData
    }

    fun getRichTextStatusLiveData(): MutableLiveData<RichTextStatus> {
        return richTextStatusLiveData
    }

    fun getToolbarStatusLiveData(): MutableLiveData<MindMapToolbarStatusEvent> {
        return toolbarStatusLiveData
    }

    fun toggleModel(jsBridge: CeJavascriptBridge?, sendFlag: Boolean) {
        // The mode that is not the current one
        val current = getModeLiveData().value
        // With MINDMAP current, the filter leaves only OUTLINE. With a null value it leaves both
        // modes, and first picks OUTLINE.
        val mode = modes.filter { it != current }.first()
        // sendFlag adds a quoted second argument. For example, MINDMAP gives 'mindmap','true'
        // instead of 'mindmap'.
        val param = if (sendFlag) {
            "'${mode.value}','true'"
        } else {
            "'${mode.value}'"
        }
        viewModelScope.launch {
            execSwitchModeCommand(jsBridge, param)
        }
    }

    fun switchToOtherMode(jsBridge: CeJavascriptBridge?) {
        val current = getModeLiveData().value
        switchMode(jsBridge, modes.filter { it != current }.first())
    }

    fun switchMode(jsBridge: CeJavascriptBridge?, mode: MindMapMode) {
        viewModelScope.launch {
            val param = "'${mode.value}'"
            CeExecutor.exec<Int>(
                jsBridge,
                CeJavascriptCommand.CeCommand.MIND_MAP_SWITCH_MODE,
                data = param
            )
        }
    }

    fun setModeFromValue(mode: String) {
        // Matching is exact and case-sensitive. A string that matches no mode makes first throw
        // NoSuchElementException.
        val result = modes.first { it.value == mode }
        // Assigning value calls setValue, which must run on the main thread.
        getModeLiveData().value = result
    }

    /**
     * postValue can be called from any thread. Observers receive the latest posted value later on
     * the main thread.
     */
    fun postRichTextStatus(status: RichTextStatus?) {
        richTextStatusLiveData.postValue(status)
    }

    fun postToolbarStatus(event: MindMapToolbarStatusEvent?) {
        toolbarStatusLiveData.postValue(event)
    }
}

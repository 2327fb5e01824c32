/*
 * Turns AI notifications and the limit-count request into AIEvent objects on one shared flow that
 * views collect. Each notify method launches a coroutine in viewModelScope so callers never
 * suspend. The repository is used only for the limit count.
 */
package com.obnevio.peltelio.ai.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evernote.note.composer.richtext.ce.beans.AiInsertContent
import com.obnevio.peltelio.ai.data.AIRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

class AiAssistantViewModel : ViewModel() {
    /**
     * Created with defaults, so there is no replay and no buffer. Emit waits until all current
     * subscribers take the event, and events emitted while nothing is collecting are lost.
     */
    private val eventFlow = MutableSharedFlow<AIEvent>()
    val events = eventFlow.asSharedFlow()

    /**
     * Created lazily on the first requestLimitCount call.
     */
    private val dataModel by lazy { AIRepository() }

    fun notifyAiCeAiRequestInfo(params: String) {
        viewModelScope.launch {
            eventFlow.emit(AiRequestInfoEvent(params))
        }
    }

    fun notifyGetAiCeRequestInfo(scenarioName: String) {
        viewModelScope.launch {
            eventFlow.emit(ScenarioEvent(scenarioName))
        }
    }

    fun notifyInsertAiContentToCe(content: AiInsertContent) {
        viewModelScope.launch {
            eventFlow.emit(AiInsertContentEvent(content))
        }
    }

    /**
     * 请求AI的次数限制
     */
    fun requestLimitCount() {
        // The network request runs on the IO dispatcher, and the emit switches back to Main.
        viewModelScope.launch(Dispatchers.IO) {
            val result = dataModel.requestAICounter()
            withContext(Dispatchers.Main) {
                // The limit count is null when requestAICounter returns null or its data is null.
                eventFlow.emit(
                    LimitCountEvent(
                        limitCount = result?.data
                    )
                )
            }
        }
    }
}

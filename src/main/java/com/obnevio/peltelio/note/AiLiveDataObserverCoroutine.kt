package com.obnevio.peltelio.note

// 收集 AI 事件并交给 AiEventCollector 处理
suspend fun PelteLioFragment.observeAiLiveData() {
    // Suspends while the flow is active; one collector serves every event.
    getAiViewModel().events.collect(AiEventCollector(this))
}

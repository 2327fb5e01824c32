package com.obnevio.peltelio.ai.viewmodel

// 网页发送上来的信息
class AiRequestInfoEvent(val params: String) : AIEvent

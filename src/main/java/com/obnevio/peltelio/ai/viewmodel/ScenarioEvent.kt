package com.obnevio.peltelio.ai.viewmodel

// 获取网页发送上来的场景信息
class ScenarioEvent(val params: String) : AIEvent

package com.obnevio.paywall.dialog

/**
 * 付费墙所展示的功能
 */

enum class PayWallFeature {
    /**
     * 深度搜索
     */
    DEEP_SEARCH,
    /**
     * 关系图谱
     */
    GRAPH,
    /**
     * 双向链接
     */
    GRAPH_BIDI,
    /**
     * 智能标签
     */
    SMART_TAG,

    /**
     * 智能摘要
     */
    SMART_DIGEST,

    /**
     * OCR识别
     */
    OCR,

    /**
     * 名片识别
     */
    SCAN_CARD,

    /**
     * 文件分析
     */
    FILE_ANALYSIS,

    /**
     * 根据笔记创建待办清单
     */
    CREATE_TODO_LIST,

    /**
     * create task
     */
    CREATE_TASK,

    /**
     * ai assistant
     */
    AI_ASSISTANT,

    /**
     * AI 智能识别文档页面超出上限
     */
    AI_FILE_PAGE_EXCEED_LIMIT,

    /**
     * AI 快捷指令
     */
    AI_ASSISTANT_PROMPT,

    /**
     * AI 语音速记
     */
    AI_TALK_NOTES
}

package com.obnevio.ai.talk.session

/**
 * @desc： 计数类型
 */
enum class SessionCountType{
    /**
     * 对话次数
     */
    CHAT_COUNT,

    /**
     * 笔记页面数
     */
    PAGE_COUNT,

    /**
     * 笔记字数
     */
    WORD_COUNT
}

/*
 * Declares a boolean flag read by key, where defaultValue is false unless the caller passes one.
 */
package com.obnevio.ai.talk.service

interface TalkService {

    /**
     * 读取Flag
     */
    fun readFlag(key: String, defaultValue: Boolean = false): Boolean
}

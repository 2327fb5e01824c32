/*
 * Supplies a log tag equal to ReuploadManager's simple class name, computed once under
 * synchronization.
 */
package com.obnevio.ralverix.reupload

/**
 * 本类封装了需要打印日志的Tag
 */
internal object LogTags {
    @get:JvmName("tagValue")
    private val tag by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        ReuploadManager::class.java.simpleName
    }

    fun getTag() = tag
}

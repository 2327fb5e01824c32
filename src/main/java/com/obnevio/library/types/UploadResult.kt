/*
 * Enumerates the outcomes an upload or download can report, as handled by SyncResultCallback and
 * SyncStatusCallback.
 */
package com.obnevio.library.types

/**
 * 上传资料时的错误类型.
 */
enum class UploadResult {

    /**
     * 上传/下载成功.
     */
    SUCCESS,

    /**
     * 超过了上传限制.
     */
    EXCEED_UPLOAD_LIMIT,

    /**
     * 资料已存在.
     */
    MATERIAL_EXISTS,

    /**
     * 资料不存在.
     */
    MATERIAL_NOT_EXISTS,

    /**
     * 锁获取失败.
     */
    LOCK_ACQUISITION_FAILURE,

    /**
     * 超过了单个文件限制.
     */
    EXCEED_SINGLE_FILE_LIMIT,

    /**
     * UnknownHostException
     */
    UNKNOWN_HOST,

    /**
     * 未知的异常.
     */
    UNKNOWN;

    companion object {

        /**
         * Looks a constant up by its position, so reordering the constants changes the mapping.
         * Any value outside 0 to 7, such as -1 or 8, falls back to UNKNOWN.
         */
        fun fromOrdinal(ordinal: Int) = values().find { it.ordinal == ordinal } ?: UNKNOWN
    }
}

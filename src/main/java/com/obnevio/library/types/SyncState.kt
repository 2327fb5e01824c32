/*
 * Maps sync outcomes to the integer ids stored in sync_state: -1 means not yet synced, 0 means
 * success, and 1 to 3 are failures by cause.
 */
package com.obnevio.library.types

enum class SyncState(val id: Int) {

    /**
     * 尚未同步
     */
    UN_SYNC(-1),

    /**
     * 同步成功.
     */
    SUCCESS(0),

    /**
     * 客户端流量限制.
     */
    FAILED_QUOTA(1),

    /**
     * 网络请求失败.
     */
    FAILED_NET(2),

    /**
     * 达到客户端单个文件大小限制.
     */
    FAILED_SINGLE_LIMIT(3)

}

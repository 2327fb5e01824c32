package com.obnevio.privatelock.viewmodel

/**
 * Possible outcomes of an attempt to update the lock password.
 */
enum class UpdatePasswordResult {
    // 成功
    SUCCESS,

    // 密码错误
    PASSWORD_ERROR,

    // 发生错误
    ERROR,

    // 网络错误
    NETWORK_ERROR,

    // 已经关闭了隐私锁
    ALREADY_CLOSED
}

package com.obnevio.privatelock.viewmodel

/**
 * Outcomes of resetPassword. The first three can be posted before any request is made.
 */
enum class ResetPasswordResult {
    // 密码格式有误
    INVALID,

    // 两次输入密码不一致
    NOT_MATCH,

    // 网络错误
    NETWORK_ERROR,

    // 其他错误
    ERROR,

    // 成功
    SUCCESS
}

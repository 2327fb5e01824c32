package com.obnevio.privatelock.viewmodel

/**
 * Outcomes posted to verifyResult. NETWORK_ERROR also reports a failed code send.
 */
enum class VerifyCodeResult {
    SUCCESS,            // 返回成功
    ERROR,              // 返回失败
    TIME_OUT,           // 验证码超时
    NETWORK_ERROR       // 网络异常
}

/*
 * Each load status carries the lowercase string used as its wire value.
 */
package com.obnevio.ai.assistant

/**
 * 加载WebView结果：成功或失败
 */
enum class WebViewLoadStatus(val wireValue: String) {
    SUCCESS("success"),
    FAILED("failed");

    companion object Companion;
}

/*
 * Clip sources with their string value and target type; only WECHAT_FORWARD_ASSISTANT targets
 * mini_program, every other source targets url.
 */
package com.obnevio.clipper

/**
 * enum class of clipper source.
 */
enum class ClipSource(val value: String, val targetType: String) {
    WECHAT_SERVICE_ACCOUNT("wechat_service_account", "url"),
    WECHAT_FORWARD_ASSISTANT("wechat_forward_assistant", "mini_program"),
    SYSTEM_SHARE("system_share", "url"),
    WEIBO("weibo", "url"),
    BROWSER_PLUGIN("browser_plugin", "url")
}

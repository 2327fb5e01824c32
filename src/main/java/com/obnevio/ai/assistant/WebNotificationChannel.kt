package com.obnevio.ai.assistant

/**
 * Where a notification asked for by the assistant page goes: the page itself (the assistant is on
 * screen), a toast over another screen of the app, or nowhere while the app is in the background.
 */
internal enum class WebNotificationChannel {
    CURRENT_SESSION,
    TOAST,
    APP_BACKGROUND,
}
